/*
 * Hosts a media3 MediaSession around a MetronomePlayer so media controllers and the system
 * notification can drive the metronome. onCreate builds the player, session, tap intent and
 * notification provider, then starts listening to the default shared preferences. Those preference
 * changes go to the player through updateFromPreferences. onDestroy releases the session and stops
 * listening.
 */
package com.brilatra.naturalmetronome

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import util.Icons
import util.metronomeWarn

/** Playback service that wraps [MetronomePlayer] in a `MediaSession`. */
@UnstableApi
class PlaybackService : MediaSessionService(), SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Null before onCreate and after onDestroy; onGetSession returns this same instance to every
   * controller.
   */
  private var session: MediaSession? = null

  override fun onCreate() {
    metronomeWarn("metronomemsg onCreate")
    super.onCreate()
    val player = MetronomePlayer(applicationContext)
    val builder = MediaSession.Builder(this, player)
    // Tapping the notification opens MetronomeActivity; if getActivity returns null, no session
    // activity is set.
    createActivityIntent()?.let { builder.setSessionActivity(it) }
    session = builder.build()

    // Notification provider with the app's own small icon.
    val notificationProvider = DefaultMediaNotificationProvider(this)
    notificationProvider.setSmallIcon(Icons.smallIcon)
    setMediaNotificationProvider(notificationProvider)

    // Paired with the unregister call in onDestroy, so the listener lives only as long as the
    // service.
    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this)
  }

  override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
    val ps = session
    return ps
  }

  override fun onDestroy() {
    metronomeWarn("metronomemsg onDestroy")
    session?.let {
      it.player.e()
      it.release()
      // Clearing the field makes onGetSession return null once the service is torn down.
      session = null
    }
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this)
    super.onDestroy()
  }

  // Pauses a running player before the service stops itself.
  override fun onTaskRemoved(rootIntent: Intent?) {
    val player = session?.player
    if (player != null && player.F()) {
      player.i()
    }
    stopSelf()
  }

  /**
   * Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent rather
   * than create new ones.
   */
  fun createActivityIntent(): PendingIntent? = PendingIntent.getActivity(
    this,
    0,
    Intent(this, MetronomeActivity::class.java),
    PendingIntent.FLAG_UPDATE_CURRENT or pendingIntentFlags
  )

  override fun onSharedPreferenceChanged(p: SharedPreferences?, key: String?) {
    // Let the player pick up the changed settings.
    (session?.player as MetronomePlayer).updateFromPreferences()
  }

  companion object {
    /**
     * FLAG_IMMUTABLE exists from API 23 (M); on older releases this is 0, leaving only
     * FLAG_UPDATE_CURRENT.
     */
    private val pendingIntentFlags =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
  }
}
