/*
 * Sets up a screen for configuring a simulated incoming call: delay, call style, caller name and
 * number, and ring and vibrate checkboxes. Each picker's action is handed to AdHelper.showConfirm.
 * Time and style come back from separate activities through onActivityResult and are also shown as
 * text. The trigger button first posts Idle, then stores the chosen delay as the call id, then
 * posts a Dialing or CallUpdate event. The event depends on the state CallManager reports. The
 * fragment registers with EventBus in onPrepareCache and unregisters in onDestroyView.
 */
package com.solvolia.multicall

import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import app.ads.base.banner.AdHelper
import app.core.StatusBarUtil
import app.core.ConfigStore
import app.core.ViewClickHelper
import app.core.core.core.call.CallEvent.CallState
import app.core.core.core.call.CallEvent.CallUpdate
import app.core.core.core.call.CallEvent.Connected
import app.core.core.core.call.CallEvent.Dialing
import app.core.core.core.call.CallEvent.Ended
import app.core.core.core.call.CallEvent.Idle
import app.core.core.core.call.CallEvent.Ringing
import app.core.core.core.call.CallManager
import app.core.core.core.call.InputDialog
import com.solvolia.nskks.okskd.absndj.BaseFragment
import com.bx.scan.kuaiwen.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 多号
class MulCallFragment : BaseFragment() {
    /**
     * Nullable because onActivityResult assigns data?.getIntExtra, which is null when no result
     * Intent comes back; the default of 5 matches the time picker's initial value.
     */
    private var selectTime: Int? = 5
    /**
     * Style number read by sendCallRequest for every posted event; it is updated only by result
     * code 103.
     */
    private var selectStyle: Int? = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_mulcall
    }

    override fun onPrepare() {

    }

    override fun onPrepareCache() {
        // Arms the one-shot flag that onResume checks, so the banner is shown on the first resume
        // after this setup.
        ConfigStore.putBoolean("isFirstMul",true)
        StatusBarUtil.setTopBar(requireActivity(), requireView().findViewById(R.id.rl_mulcall_top))
        EventBus.getDefault().register(this)
        // A pending call left in CallManager is cleared back to Idle with id 0 before the screen
        // is used.
        if(CallManager.hasPending()){
            CallManager.setCallState(Idle)
            CallManager.setCallId(0)
            CallManager.setPending(false)
        }
        ViewClickHelper.onClick(requireView().findViewById(R.id.rl_select_time)) {
            AdHelper.showConfirm(requireActivity(),{
                val intent = Intent(requireContext(), SelectTimeActivity::class.java)
                // Strips the two-character "s后" suffix written by onActivityResult and parses the
                // rest, e.g. "5s后" becomes 5. Both pickers use request code 101; the result code
                // tells them apart.
                intent.putExtra("time", requireView().findViewById<TextView>(R.id.tv_time).text.subSequence(0, requireView().findViewById<TextView>(R.id.tv_time).text.length - 2).toString().toInt())
                startActivityForResult(intent, 101)
            })

        }
        ViewClickHelper.onClick(requireView().findViewById(R.id.rl_select_style)) {
            AdHelper.showConfirm(requireActivity(),{
                val intent = Intent(requireContext(), SelectStyleActivity::class.java)
                // Takes only the last character of "来电样式N" as the style, e.g. "来电样式1" gives 1, so
                // only single-digit styles are passed back correctly.
                intent.putExtra("style", requireView().findViewById<TextView>(R.id.tv_style).text.subSequence(requireView().findViewById<TextView>(R.id.tv_style).text.length - 1, requireView().findViewById<TextView>(R.id.tv_style).text.length).toString().toInt())
                startActivityForResult(intent, 101)
            })

        }
        ViewClickHelper.onClick(requireView().findViewById(R.id.rl_select_people)) {
            AdHelper.showConfirm(requireActivity(),{
                // The confirmed text goes into tv_people, which sendCallRequest reads as the
                // caller name.
                val dialog = InputDialog(requireActivity(), 0)
                dialog.setOnConfirmListener {
                    AdHelper.showConfirm(requireActivity(),{
                        requireView().findViewById<TextView>(R.id.tv_people).text = it
                    })
                }
                dialog.show()
            })
        }
        ViewClickHelper.onClick(requireView().findViewById(R.id.rl_select_number)) {
            AdHelper.showConfirm(requireActivity(),{
                // Same flow as the people picker, but the result fills tv_number.
                val dialog = InputDialog(requireActivity(), 1)
                dialog.setOnConfirmListener {
                    AdHelper.showConfirm(requireActivity(),{
                        requireView().findViewById<TextView>(R.id.tv_number).text = it
                    })
                }
                dialog.show()
            })
        }

        // Order matters here: the Idle event goes out first, then the delay is stored as the call
        // id. sendCallRequest then reads that id in its Idle and Ended branches.
        ViewClickHelper.onClick(requireView().findViewById(R.id.tv_ml_click)){
            AdHelper.showConfirm(requireActivity())  {
                endCall()
                CallManager.setCallId(selectTime!!)
                sendCallRequest()

            }
        }
    }

    /**
     * Posts Idle to subscribers and sets CallManager's timeout to 9999.
     */
    private fun endCall() {
        EventBus.getDefault().post(Idle)
        CallManager.setTimeout(9999)
    }

    /**
     * 读取配置，发送开始请求
     */
    private fun sendCallRequest() {
        // Chooses the event by current state. Idle and Ended start a new Dialing with
        // CallManager's id, which is the delay just stored. Ringing re-dials with the ringing
        // call's own id. Connected sends a CallUpdate for the live call instead of a new dial. Any
        // other state posts nothing.
        when (val pre = CallManager.getCallState()) {
            is Idle -> {
                EventBus.getDefault()
                    .post(
                        Dialing(
                            CallManager.getCallId(),
                            requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                            requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                            requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                            requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                            selectStyle!!
                        )
                    )
            }

            is Ringing -> {
                EventBus.getDefault()
                    .post(
                        Dialing(
                            pre.id,
                            requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                            requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                            requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                            requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                            selectStyle!!
                        )
                    )
            }

            is Connected -> {
                EventBus.getDefault()
                    .post(
                        CallUpdate(
                            pre.id,
                            requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                            requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                            requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                            requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                            selectStyle!!
                        )
                    )
            }
            is Ended -> {
                EventBus.getDefault()
                    .post(
                        Dialing(
                            CallManager.getCallId(),
                            requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                            requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                            requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                            requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                            selectStyle!!
                        )
                    )
            }
        }
    }
    /**
     * Delivered on the main thread; the body is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: Idle) {

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: Connected) {

    }
    /**
     * Any CallState delivered here is answered by posting Ended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: CallState) {
        //拦截其他 callstate
        EventBus.getDefault().post(Ended)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onPrepareCache, so events stop reaching this fragment
        // once its view is gone.
        EventBus.getDefault().unregister(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 101 is handled. Result code 102 carries a new delay and 103 a new
        // style, and each also rewrites the label that the click handlers later parse.
        if (requestCode == 101) {
            when (resultCode) {
                102 -> {
                    // Falls back to 0 when the extra is absent, or to null when no Intent is
                    // returned.
                    selectTime = data?.getIntExtra("selectTime", 0)
                    requireView().findViewById<TextView>(R.id.tv_time).text = "${selectTime}s后"
                }

                103 -> {
                    selectStyle = data?.getIntExtra("selectStyle", 0)
                    requireView().findViewById<TextView>(R.id.tv_style).text = "来电样式${selectStyle}"
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The banner is shown at most once per setup, because the flag is cleared before the
        // banner is requested.
        if(ConfigStore.getBoolean("isFirstMul")){
            ConfigStore.putBoolean("isFirstMul",false)
            AdHelper.showBanner(requireActivity(),requireView().findViewById(R.id.fl_a_container), 0)
        }
    }
}
