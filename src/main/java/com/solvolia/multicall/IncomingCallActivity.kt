/*
 * Shows a simulated incoming-call screen built from intent extras: caller name and number,
 * optional vibration, optional ringtone and one of four images. The vibrator and media player are
 * created lazily by startVibration and playRingtone and kept in fields so onDestroy can cancel,
 * stop and release them. Both call buttons only finish the activity, so all teardown happens in
 * onDestroy.
 */
package com.solvolia.multicall

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solvolia.nskks.okskd.absndj.BaseActivity
import com.bx.scan.kuaiwen.R
import java.io.IOException

class IncomingCallActivity : BaseActivity(){



    /**
     * Obtained on the first startVibration call; cancelled and set back to null in onDestroy.
     */
    private var vibrator: Vibrator?=null
    /**
     * Assigned only in playRingtone; onDestroy releases it and clears the reference.
     */
    private var mediaPlayer: MediaPlayer? = null

    fun onRefuseClick(view: View) {
        finish()
    }

    /**
     * Accepting behaves exactly like refusing: the screen closes and onDestroy stops any vibration
     * or sound.
     */
    fun onAcceptClick(view: View) {
       finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (vibrator != null) {
            vibrator!!.cancel()
            vibrator = null
        }
        // The player is stopped here if still playing, and released either way.
        if (mediaPlayer != null) {
            stopRingtone()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * 开始震动
     */
    fun startVibration() {
        if (vibrator == null) {
            vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        }
        if (vibrator!!.hasVibrator()) {
            // The values alternate wait and vibrate times in milliseconds (wait 100, buzz 200,
            // wait 100, buzz 200). Repeat index 0 loops the whole pattern until cancel() in
            // onDestroy.
            vibrator?.vibrate(longArrayOf(100,200,100,200),0)
        }
    }


    override fun getLayoutId(): Int =2131427366


    override fun initView(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.tv_people).text=intent.getStringExtra("people")
        findViewById<TextView>(R.id.tv_number).text=intent.getStringExtra("number")

        // Both flags default to false, so without these extras the screen stays silent and still.
        if (intent.getBooleanExtra("vibration",false)){
            startVibration()
        }

        if (intent.getBooleanExtra("voice",false)){
            playRingtone()
        }

        // Only styles 1 to 4 replace the image; the default 0 or any other value keeps the
        // layout's own image.
        val style=intent.getIntExtra("style",0)
        when(style){
            1-> findViewById<ImageView>(R.id.iv_style).setImageResource(2131492976)
            2-> findViewById<ImageView>(R.id.iv_style).setImageResource(2131492977)
            3-> findViewById<ImageView>(R.id.iv_style).setImageResource(2131492978)
            4-> findViewById<ImageView>(R.id.iv_style).setImageResource(2131492979)
        }

        findViewById<LinearLayout>(R.id.ll_call_refuse).setOnClickListener(this::onRefuseClick)
        findViewById<LinearLayout>(R.id.ll_call_accept).setOnClickListener(this::onAcceptClick)
    }

    /**
     * 停止播放
     */
    fun stopRingtone() {
        // Pauses instead of stopping; onDestroy releases the player right after this anyway.
        if (!isRingtonePlaying) {
            return
        }
        if (mediaPlayer != null) {
            mediaPlayer!!.pause()
        }
    }

    /**
     * 播放铃声
     */
    fun playRingtone() {

        try {
            // The descriptor is closed as soon as the data source is set. If an IOException is
            // thrown, the catch below logs it and no sound plays.
            val afd = assets.openFd("ring.aac")
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(
                afd.fileDescriptor, afd.startOffset,
                afd.length
            )
            afd.close()
            // prepare() is synchronous and blocks until the player can start.
            mediaPlayer?.prepare()

            mediaPlayer?.start()


        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * False when no player exists, and also when it is paused or has finished playing.
     */
    val isRingtonePlaying: Boolean
        /**
         * 是否正在播放铃声
         */
        get() = mediaPlayer != null && mediaPlayer!!.isPlaying
}
