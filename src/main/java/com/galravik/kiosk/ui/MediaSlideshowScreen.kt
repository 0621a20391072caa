/*
 * Runs a kiosk slideshow over a list of media files: images are shown for a set interval, and
 * videos play through one shared ExoPlayer drawn in a fading overlay above the image layer.
 * Playback settings come from PrefsManager and are read again whenever settingsVersion changes.
 * One effect keyed on the index, the list size and a wrap counter drives the timing. Video end,
 * player error or a video timeout raise a one-shot videoEnded flag, and a second effect turns that
 * flag into an index advance after a short fade. A weather overlay is drawn in a chosen corner
 * above all media.
 */
package com.galravik.kiosk.ui

import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galravik.kiosk.MediaFile
import com.galravik.kiosk.MediaType
import com.galravik.kiosk.PrefsManager
import com.galravik.kiosk.R
import com.galravik.kiosk.WeatherData
import com.galravik.kiosk.WeatherService
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private const val TAG = "MediaSlideshowScreen"

/**
 * Owns the player and all slideshow state, so every slide change happens by writing currentIndex,
 * loops or videoEnded, which restarts the effects keyed on them.
 */
@Composable
fun MediaSlideshowScreen(
    mediaFiles: List<MediaFile>,
    prefsManager: PrefsManager,
    weatherService: WeatherService,
    settingsVersion: Int = 0,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    
    // Debug: log when settingsVersion changes
    LaunchedEffect(settingsVersion) {
        Log.d(TAG, "MediaSlideshowScreen recomposed with settingsVersion=$settingsVersion")
    }
    
    // Load settings from prefs manager, re-read whenever settingsVersion changes
    val intervalMs = remember(settingsVersion) { prefsManager.mediaInterval * 1000L }
    // Like intervalMs, which turns prefs seconds into milliseconds (10 becomes 10000), each
    // setting is cached until settingsVersion changes, so edits apply without rebuilding the
    // screen.
    val shuffle = remember(settingsVersion) { prefsManager.mediaShuffle }
    val loop = remember(settingsVersion) { prefsManager.mediaLoop }
    val playFullVideo = remember(settingsVersion) { prefsManager.mediaVideoFull }
    val muteVideo = remember(settingsVersion) { prefsManager.mediaMute }
    
    // Shuffles a copy made by toMutableList, leaving the caller's list untouched, and reshuffles
    // only when the list or the shuffle flag changes, not on every recomposition.
    val displayFiles = remember(mediaFiles, shuffle) {
        if (shuffle && mediaFiles.isNotEmpty()) {
            mediaFiles.toMutableList().also { java.util.Collections.shuffle(it) }
        } else {
            mediaFiles
        }
    }

    // State management
    val weatherOverlayState = rememberWeatherOverlayState(prefsManager, settingsVersion)
    // Weather is fetched with the overlay's location, refresh interval and enabled flag, so
    // changing any of these in settings refetches through the overlay state.
    val weatherData = rememberWeatherData(weatherService, weatherOverlayState.location, weatherOverlayState.updateIntervalMinutes, weatherOverlayState.enabled)
    var showVideoOverlay by remember { mutableStateOf(false) }
    var currentVideoFile by remember { mutableStateOf<MediaFile?>(null) }
    // One-shot flag set by the player listener or the video timeout, consumed and reset to false
    // by the videoEnded effect so the next end is seen as a new key change.
    var videoEnded by remember { mutableStateOf(false) }
    var currentIndex by remember { mutableIntStateOf(0) }
    // Counts the loop's wraps, so a wrap back to the same index (one file) starts its slide again
    var loops by remember { mutableIntStateOf(0) }
    
    // Configure ExoPlayer
    val exoPlayer = remember { 
        // Built once, with no remember keys, for the composable's whole lifetime and released only
        // by the dispose effect below.
        ExoPlayer.Builder(context).build()
    }

    // Cleanup player when done
    DisposableEffect(Unit) {
        // Stops before release so playback ends before the player's resources are freed when the
        // screen leaves composition.
        onDispose {
            Log.d(TAG, "Disposing ExoPlayer")
            exoPlayer.stop()
            exoPlayer.release()
        }
    }

    // Setup player listener
    DisposableEffect(exoPlayer) {
        // The callbacks read currentVideoFile and write videoEnded through Compose state, so they
        // see the current values at callback time, not those at registration.
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        Log.d(TAG, "Video ready: ${currentVideoFile?.name}")
                    }
                    Player.STATE_ENDED -> {
                        Log.d(TAG, "Video ended: ${currentVideoFile?.name}")
                        videoEnded = true
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.e(TAG, "Video error: ${currentVideoFile?.name} - ${error.message}")
                // An error is handled like the video ending, so a file that cannot play does not
                // stall the slideshow.
                videoEnded = true // Move to next
            }
        }
        exoPlayer.addListener(listener)
        onDispose {
            exoPlayer.removeListener(listener)
        }
    }

    // Handle video end -> move to next
    LaunchedEffect(videoEnded) {
        // Runs again on each change of videoEnded but acts only on true. It hides and stops the
        // video before waiting 300 ms, so the overlay fades out before the index moves.
        if (videoEnded && displayFiles.isNotEmpty()) {
            Log.d(TAG, "Video ended, advancing to next slide")
            showVideoOverlay = false
            exoPlayer.stop()
            currentVideoFile = null
            delay(300) // Wait for fade out
            // With 3 files at index 2, loop on gives 0 and bumps loops, and loop off keeps index 2
            // so the show stays on the last slide. Bumping loops makes a one-file list with index
            // 0 to 0 still restart the slide effect.
            currentIndex = (currentIndex + 1).let { i ->
                if (i >= displayFiles.size) {
                    if (loop) 0.also { loops++ } else currentIndex
                } else i
            }
            // Cleared last, so no second advance can start while this one waits in its delay.
            videoEnded = false
        }
    }

    // Main UI
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // Images with transition
        if (displayFiles.isEmpty()) {
            // Show placeholder when no media is available
            NoMediaPlaceholder(modifier = Modifier.fillMaxSize())
        } else {
            // currentIndex is not reset when the list changes, so getOrNull gives null when the
            // list shrank below it. Then no slide is drawn until the slide effect resets it to 0.
            val currentFile = displayFiles.getOrNull(currentIndex)

            // Main slide timing and video control
            LaunchedEffect(currentIndex, displayFiles.size, loops) {
                // The list size is a key, so this effect also reruns when files are added or
                // removed.
                if (displayFiles.isEmpty()) return@LaunchedEffect

                // Resetting to 0 changes the key and reruns this effect with a valid index.
                val file = displayFiles.getOrNull(currentIndex) ?: run { currentIndex = 0; return@LaunchedEffect }

                // Image slide: the branch ends after one interval and leaves the next slide to the
                // rerun caused by the new index.
                if (file.type != MediaType.VIDEO) {
                    // Hide a video left over from the previous slide
                    if (showVideoOverlay) {
                        showVideoOverlay = false
                        exoPlayer.stop()
                        currentVideoFile = null
                    }

                    // Wait interval, then advance to the next slide
                    delay(intervalMs)
                    // With 4 files at index 3, loop gives 0, otherwise the index stays 3, no key
                    // changes and the show stops on that image.
                    if (isActive) {
                        val next = currentIndex + 1
                        currentIndex = if (next < displayFiles.size) next else if (loop) 0 else currentIndex
                    }
                    return@LaunchedEffect
                }

                // Avoid restarting a video that is already shown
                if (showVideoOverlay) return@LaunchedEffect

                // Start video playback
                Log.d(TAG, "Starting video: ${file.name}, mute=$muteVideo")
                // Set before preparing, so listener logs name this file and the checks below can
                // tell whether it is still current.
                currentVideoFile = file
                exoPlayer.apply {
                    // Stopping first drops any earlier item before the new one is set and
                    // prepared.
                    stop()
                    setMediaItem(
                        MediaItem.Builder()
                            .setUri(Uri.fromFile(File(file.path)))
                            .build()
                    )
                    // Volume is applied per video, so a mute change takes effect from the next
                    // video.
                    volume = if (muteVideo) 0f else 1f
                    prepare()
                    playWhenReady = true
                }
                // If the video ended or failed during this delay, the videoEnded effect has set
                // currentVideoFile to null, so the comparison that follows keeps the overlay
                // hidden.
                delay(100) // Small delay before showing

                // A video that already ended or failed in the meantime is not shown
                showVideoOverlay = currentVideoFile == file

                // With full playback, STATE_ENDED in the listener moves to the next slide
                if (playFullVideo) {
                    // The effect ends here and the player listener's STATE_ENDED moves on, however
                    // long the video runs.
                    return@LaunchedEffect
                }

                // Otherwise the video is cut after one interval. The checks make sure a video
                // already ended or replaced is not ended a second time.
                delay(intervalMs)
                // If still on this video, it timed out
                if (isActive && showVideoOverlay && currentVideoFile == file) {
                    Log.d(TAG, "Video timeout reached")
                    videoEnded = true
                }
            }

            // For a video slide the content is a black box, so the last image fades to black under the
            // video overlay.
            AnimatedContent(
                targetState = currentFile,
                transitionSpec = { fadeIn(animationSpec = tween(500)) togetherWith fadeOut(animationSpec = tween(500)) },
                label = "MediaTransition",
                content = MediaSlides.content
            )
            
            // Video overlay
            VideoOverlay(
                exoPlayer = exoPlayer,
                isVisible = showVideoOverlay,
                modifier = Modifier.fillMaxSize()
            )
        }

        // Weather overlay at custom position
        WeatherOverlayContainer(
            weatherData = weatherData,
            state = weatherOverlayState,
            weatherService = weatherService
        )
    }
}

/**
 * Loads the file from disk through Coil, using its path as both memory and disk cache key, so a
 * file seen before loads from cache. Fit keeps the whole image, with black bars around it.
 */
@Composable
internal fun ImageSlide(
    mediaFile: MediaFile,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val imageRequest = ImageRequest.Builder(context)
        .data(File(mediaFile.path))
        .crossfade(300)
        .memoryCacheKey(mediaFile.path) // Cache images between transitions
        .diskCacheKey(mediaFile.path)
        .build()

    AsyncImage(
        model = imageRequest,
        contentDescription = mediaFile.name,
        modifier = modifier
            .background(Color.Black),
        contentScale = ContentScale.Fit
    )
}

@Composable
private fun BoxScope.WeatherOverlayContainer(
    weatherData: WeatherData?,
    state: WeatherOverlayState,
    weatherService: WeatherService
) {
    // Any position value other than the four known corners falls back to the top right.
    val alignment = when (state.position) {
        "top_left" -> Alignment.TopStart
        "top_right" -> Alignment.TopEnd
        "bottom_left" -> Alignment.BottomStart
        "bottom_right" -> Alignment.BottomEnd
        else -> Alignment.TopEnd
    }

    WeatherOverlay(
        Modifier
            .align(alignment)
            .padding(16.dp),
        weatherData,
        state,
        weatherService
    )
}

/**
 * Fades the shared player view in and out over 300 ms. The view is built once and reused, so each
 * video does not create a new surface.
 */
@Composable
private fun VideoOverlay(
    exoPlayer: ExoPlayer,
    isVisible: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val animatedAlpha by animateFloatAsState(
        targetValue = if (isVisible) 1f else 0f,
        animationSpec = tween(300)
    )
    
    // Create player view once
    val playerView = remember {
        // No controller or buffering spinner is shown, and the black background covers gaps around
        // a video whose aspect ratio differs from the screen.
        PlayerView(context).apply {
            useController = false
            setBackgroundColor(android.graphics.Color.BLACK)
            this.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
    
    // Attach player when the overlay becomes visible
    LaunchedEffect(isVisible) {
        // The player is attached on show and not detached on hide, so the view keeps it between
        // videos.
        if (isVisible) {
            playerView.setPlayer(exoPlayer)
        }
    }
    
    // Cleanup player view
    DisposableEffect(Unit) {
        onDispose {
            // Detaches the player from the view when the overlay leaves composition. Releasing the
            // player is left to the screen's own dispose effect.
            playerView.setPlayer(null)
        }
    }
    
    // Video overlay with alpha animation
    if (animatedAlpha > 0f) {
        // Kept in composition until alpha reaches 0, so the fade-out finishes before the view is
        // removed.
        Box(
            modifier = modifier
                .alpha(animatedAlpha)
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            AndroidView(
                factory = { playerView },
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Shown in place of slides when the list is empty, with strings from app resources.
 */
@Composable
private fun NoMediaPlaceholder(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Box(
        modifier = modifier.background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column {
            Text(
                text = "📷 " + context.getString(R.string.media_no_files),
                color = Color.White,
                fontSize = 24.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = context.getString(R.string.media_upload_hint),
                color = Color.Gray,
                fontSize = 14.sp
            )
        }
    }
}
