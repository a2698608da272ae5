/*
 * Runs as a foreground service on API 26 and above until any MessageEvent arrives on the EventBus.
 * It registers with the bus in onCreate and unregisters in onDestroy, so events reach it only
 * while it exists. onMessageEvent stops it on the main thread whatever the event carries.
 */
package com.solvolia.multicall

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.core.base.data.model.MessageEvent

class TimerNotifyService : Service() {

    val eventBus = EventBus.getDefault()

    private fun stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the foreground notification.
            stopForeground(true)
            // Then the service stops itself, as older versions do.
            stopSelf()
        } else {
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        stopService()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Below API 26 no channel or notification is made, and the service keeps running in the
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The clock's milliseconds modulo 10000 give 0 to 9999; for example, 1234567 gives
            // 4567 and a foreground id of 4568.
            val id = (System.currentTimeMillis() % 10000).toInt()
            val name = "timer_news"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel("Notifa", name, importance)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
            val notification: Notification = NotificationCompat.Builder(application, "Notifa").build()
            // startForeground refuses id 0, so the notification takes id + 1.
            startForeground(id + 1, notification)
        }
        // START_NOT_STICKY means that if the system kills the service, it is not recreated until
        // another start request arrives.
        return START_NOT_STICKY
    }
}
