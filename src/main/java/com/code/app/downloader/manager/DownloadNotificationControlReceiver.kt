/*
 * Turns download notification actions into commands for the download service. Each broadcast opens
 * its own service connection and returns at once. The command goes out later, inside the
 * connection callback, and only if that callback reports connected. The connection is then
 * released in the same callback, so one connection serves at most one command.
 */
package com.code.app.downloader.manager

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.downloader.manager.DownloadServiceConnection
import app.downloader.manager.ServiceStateListener

class DownloadNotificationControlReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val connection = DownloadServiceConnection(context.applicationContext, null)
        connection.bind(object :
            ServiceStateListener {
            override fun onConnectionChanged(connected: Boolean, componentName: ComponentName) {
                if (connected) {
                    // These action strings map onto service codes: pause-all sends 10 (pauseAll),
                    // resume-all 13 (resumeAll), stop-all 25 (cancelAll), retry 20 (retry).
                    when (intent.action) {
                        "download_action_pause_all" -> {
                            connection.sendMessageWithData(
                                10, null
                            )
                        }

                        "download_action_resume_all" -> {
                            connection.sendMessageWithData(
                                13,
                                null
                            )
                        }

                        "download_action_stop_all" -> {
                            connection.sendMessageWithData(
                                25,
                                null
                            )
                        }

                        "download_action_retry" -> {
                            // Retry acts on one download, whose id is sent as the int argument
                            // taken from the download_id extra, or 0 when the extra is missing.
                            connection.sendMessage(
                                20, intent.getIntExtra(
                                    "download_id",
                                    0
                                ), null
                            )
                        }
                    }
                }
                // Runs whether the callback reports connected or not, so a failed bind still frees
                // the connection.
                connection.release()
            }
        })
    }
}
