package app.state.auth

/**
 * Whether the last OCR authorization got a token.
 */
object AuthStatus {
    /**
     * Kept in memory only; false again in each new process.
     */
    private var success = false

    fun setSuccess(success: Boolean) {
        this.success = success
    }
}
