/*
 * Keeps the single fake call as one Runnable on a main-thread Handler. onDialing stores it in
 * call, sets pending and Ringing, and posts it; when the Runnable runs it clears call and pending,
 * sets Connected and opens the call screen. onEnded removes the Runnable and sets Ended. The
 * handlers and the Runnable all run on the main thread.
 */
package app.core.core.core.call

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import app.core.base.data.model.MessageEvent
import app.core.core.core.call.CallEvent.Connected
import app.core.core.core.call.CallEvent.Dialing
import app.core.core.core.call.CallEvent.Ended
import app.core.core.core.call.CallEvent.Idle
import app.core.core.core.call.CallEvent.Ringing
import com.skdkks.cnxnjs.pakss.AppContextHolder
import com.solvolia.multicall.IncomingCallActivity
import com.solvolia.multicall.TimerNotifyService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fake call: a Dialing event schedules it, Ended cancels it. While it waits
 * TimerNotifyService runs; when it rings IncomingCallActivity opens and a MessageEvent stops the
 * service.
 */
object CallManager {
    private val handler = Handler(Looper.getMainLooper())
    private var callState: CallEvent = Idle
    private var callId = 0
    private var pending = false
    private var call: Runnable? = null

    /**
     * Registration happens the first time the object is touched, so Dialing events posted before
     * anything references CallManager are not received.
     */
    init {
        EventBus.getDefault().register(this)
    }

    fun hasPending(): Boolean = pending

    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    fun getCallState(): CallEvent = callState

    fun setCallState(state: CallEvent) {
        callState = state
    }

    fun getCallId(): Int = callId

    fun setCallId(id: Int) {
        callId = id
    }

    /** Moves the waiting call, if any, to ring [seconds] from now. */
    fun setTimeout(seconds: Int) {
        // With no waiting call this does nothing; the same Runnable is posted again, so it keeps
        // its captured event details.
        val call = call ?: return
        handler.removeCallbacks(call)
        // The Long multiply avoids Int overflow; 30 gives 30000 ms.
        handler.postDelayed(call, seconds * 1000L)
    }

    /** Schedules the call [Dialing.id] seconds from now, replacing one still waiting. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDialing(event: Dialing) {
        call?.let { handler.removeCallbacks(it) }
        val context = AppContextHolder.getAppContext()
        val ring = Runnable {
            call = null
            pending = false
            callState = Connected(event.id)
            val intent = Intent(context, IncomingCallActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("people", event.people)
                .putExtra("number", event.number)
                .putExtra("voice", event.voice)
                .putExtra("vibration", event.vibration)
                .putExtra("style", event.style)
            context.startActivity(intent)
            EventBus.getDefault().post(MessageEvent())
        }
        call = ring
        pending = true
        callState = Ringing(event.id)
        // event.id is the delay in seconds, e.g. id 10 rings after 10000 ms, and the same id goes
        // into Ringing and Connected.
        handler.postDelayed(ring, event.id * 1000L)
        // The foreground service is started on every Dialing, even when it replaces a call that is
        // still waiting.
        ContextCompat.startForegroundService(context, Intent(context, TimerNotifyService::class.java))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnded(event: Ended) {
        call?.let { handler.removeCallbacks(it) }
        call = null
        pending = false
        // Ended is not a CallState, so after this getCallState returns a plain CallEvent.
        callState = Ended
        EventBus.getDefault().post(MessageEvent())
    }
}
