package app.core.core.core.call

/**
 * The fake call's events on EventBus; CallManager keeps the last state.
 * EventBus also delivers an event to subscribers of its supertypes. Only Idle, Ringing and
 * Connected are CallStates: Ended (the answer to a CallState) and the requests Dialing and
 * CallUpdate never reach a CallState subscriber.
 */
abstract class CallEvent {
    abstract class CallState : CallEvent()

    object Idle : CallState()

    /**
     * id is the Dialing id, the call's delay in seconds.
     */
    class Ringing(val id: Int) : CallState()

    class Connected(val id: Int) : CallState()

    /**
     * An object, so every Ended posted is the same instance.
     */
    object Ended : CallEvent()

    /** A call to ring [id] seconds from now. */
    class Dialing(
        val id: Int,
        val people: String,
        val number: String,
        val voice: Boolean,
        val vibration: Boolean,
        val style: Int
    ) : CallEvent()

    /** New details for a call already on screen (state Connected); nothing subscribes to it. */
    class CallUpdate(
        id: Int,
        people: String,
        number: String,
        voice: Boolean,
        vibration: Boolean,
        style: Int
    ) : CallEvent()
}
