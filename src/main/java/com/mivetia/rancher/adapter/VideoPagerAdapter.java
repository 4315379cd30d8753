/*
 * Drives a pager of looping video pages: instantiateItem inflates one page per Video, wires its
 * VideoView, mute checkbox, tap gestures and buttons, and records the view by position, plus its
 * MediaPlayer once prepared. setPrimaryItem fixes which page is current, and every control path
 * then acts on that page through currentView and currentPosition, so it must have run before any
 * of them. finishUpdate starts the current page and pauses others while the page is on screen, and
 * dispatchState maps a message code to play, pause, show or hide the controls. Portrait and full
 * screen share one page; enterFullScreen and exitFullScreen switch between them, and
 * progressRunnable refreshes the time and seek bar each second.
 */
package com.mivetia.rancher.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivetia.rancher.R;
import com.mivetia.rancher.bean.Video;
import com.mivetia.rancher.utils.WebJumpUtils;
import com.mivetia.rancher.widget.RoundedOutlineProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPagerAdapter extends androidx.viewpager.widget.PagerAdapter implements View.OnClickListener {

    /**
     * Built by the first touch on any page and then reused by every page, so its tap callbacks act
     * on currentView rather than on the page that was touched.
     */
    GestureDetector gestureDetector;
    /**
     * Message codes used both as Handler what values and as dispatchState arguments; handleMessage
     * passes on only the show-cover and hide-controls codes.
     */
    static int MSG_SHOW_COVER = 1;
    public static int MSG_HIDE_CONTROLS = 2;
    static int MSG_SHOW_CONTROLS = 3;
    static int MSG_READY = 4;
    static int MSG_PLAY = 5;
    static int MSG_PAUSE = 6;
    /**
     * Portrait auto-hide delay in milliseconds; the full-screen single tap and MSG_SHOW_CONTROLS
     * use 3000 ms instead.
     */
    static int DELAY_HIDE_CONTROLS_MS = 5000;
    int currentPosition;
    RelativeLayout coverLayout;
    /**
     * Keyed by adapter position. Entries are added in instantiateItem and onPrepared and never
     * removed, so size counts every position created so far, not the pages now attached.
     */
    private Map<Integer, VideoView> videoViews = new HashMap<>();
    private Map<Integer, MediaPlayer> mediaPlayers = new HashMap<>();
    /**
     * Set when togglePlayback(false) pauses playback; while true, finishUpdate starts nothing.
     * Only togglePlayback(true) clears it.
     */
    Boolean pausedByCover = false;
    /**
     * Sound on or off: onPrepared applies it to each new player, and the checkbox and applyVoice
     * apply it to the current one.
     */
    Boolean voiceOn = false;

    /**
     * Static, so every adapter instance shares the one primary page.
     */
    private static View currentView;
    private List<Video> videos;
    Context context;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that builds
     * the adapter; that must be the UI thread for the view work in dispatchState.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (MSG_SHOW_COVER == msg.what) {
                dispatchState(MSG_SHOW_COVER);
            }
            if (MSG_HIDE_CONTROLS == msg.what) {
                dispatchState(MSG_HIDE_CONTROLS);
            }

        }
    };


    /**
     * Keeps the list by reference, so getCount and every getState/setState call read it live.
     */
    public VideoPagerAdapter(Context context, List<Video> videoList) {
        this.context = context;
        this.videos = videoList;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent; container.addView at the end attaches it, and the same View
        // is returned as the page key for isViewFromObject.
        final View itemView = View.inflate(context, R.layout.item_video, null);

        com.bumptech.glide.Glide.with(context).load(R.mipmap.video_loading).into((ImageView) itemView.findViewById(R.id.iv_video_loading));
        final VideoView videoView = itemView.findViewById(R.id.videoView);
        itemView.findViewById(R.id.iv_cover_bg).setBackgroundColor(context.getResources().getColor(R.color.bgGrey));
        videoView.setVideoPath(videos.get(position).getPath());//设置视频路径
        videoView.setFocusable(false);
        videoView.setKeepScreenOn(true);//保持屏幕常亮
        videoView.setOutlineProvider(new RoundedOutlineProvider(8f));
        videoView.setClipToOutline(true);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener; the grey cover is shown over the failed video.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                itemView.findViewById(R.id.iv_cover_bg).setVisibility(View.VISIBLE);
                return true;
            }
        });

        videoView.setTag(videos.get(position).getPath());
        // A VideoView keeps one prepared listener, so this one also sets the looping.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                if (!voiceOn) {
                    mp.setVolume(0, 0);
                } else {
                    mp.setVolume(1, 1);
                }
                // Stores the player by position so the checkbox, applyVoice and togglePlayback can
                // reach it; until this runs, the checkbox volume toggle for this position does
                // nothing.
                mediaPlayers.put(position, mp);
            }
        });
        itemView.findViewById(R.id.iv_video_play).setBackgroundResource(R.mipmap.video_open);
        itemView.findViewById(R.id.iv_screen_play).setBackgroundResource(R.mipmap.video_open);
        // Consumes every key event, so keys sent to the VideoView never reach its own key
        // handling.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return true;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // coverLayout belongs to the primary page, not to this item, so buffering on any
                // page shows or hides the current page's cover. While buffering, the backgrounds
                // become transparent (0), and they go back to grey when buffering ends.
                if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                    itemView.findViewById(R.id.iv_cover_bg).setBackgroundColor(0);
                    videoView.setBackgroundColor(0);
                    coverLayout.setVisibility(View.VISIBLE);

                }
                if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                    coverLayout.setVisibility(View.GONE);
                    itemView.findViewById(R.id.iv_cover_bg).setBackgroundColor(context.getResources().getColor(R.color.bgGrey));
                }
                return true;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            super.onLongPress(e);
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            return super.onScroll(e1, e2, distanceX, distanceY);
                        }

                        // Returning true from onDown makes the touch listener consume ACTION_DOWN,
                        // so it keeps getting the gesture's later events, which tap and double-tap
                        // detection need.
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }
                    });
                    gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            Log.i("TAG55", "单击");
                            // Portrait shows the play button and progress bar. If the video is
                            // flagged as playing, a hide is queued after DELAY_HIDE_CONTROLS_MS
                            // (5000 ms); a paused video keeps them shown.
                            if (screenMode == PORT_SCREEN) {
                                currentView.findViewById(R.id.iv_video_play).setVisibility(View.VISIBLE);
                                currentView.findViewById(R.id.ll_video_progress).setVisibility(View.VISIBLE);
                                if (getVideoState()) {
                                    handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, DELAY_HIDE_CONTROLS_MS);
                                }
                            }
                            // Full screen shows the whole control set and, when the video is
                            // flagged as playing, hides it again after 3000 ms.
                            if (screenMode == FULL_SCREEN) {
                                setControlsVisible(true);

                                if (getVideoState()) {
                                    handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3000);
                                }
                            }
                            return true;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            if (screenMode == PORT_SCREEN) {//竖屏
                                Log.i("TAG55", "PORT_SCREEN 双击1");
                                // Double tap toggles playback and updates the per-video flag with
                                // it, so finishUpdate and getVideoState later resume or hold the
                                // same way. The progress chain stops on pause and restarts after
                                // 500 ms on play.
                                if (getVideoView(currentView).isPlaying()) {
                                    videos.get(currentPosition).setState(false);
                                    getVideoView(currentView).pause();
                                    dispatchState(MSG_PAUSE);
                                    handler.removeCallbacks(progressRunnable);
                                } else {
                                    getVideoView(currentView).start();
                                    videos.get(currentPosition).setState(true);
                                    dispatchState(MSG_PLAY);
                                    handler.postDelayed(progressRunnable, 500);
                                }
                            }
                            if (screenMode == FULL_SCREEN) {//全屏
                                // In full screen the icons are set here directly, not through
                                // dispatchState; pausing leaves the controls up and playing hides
                                // them.
                                if (isPlaying()) {
                                    getVideoView(currentView).pause();
                                    videos.get(currentPosition).setState(false);
                                    currentView.findViewById(R.id.iv_screen_play).setBackgroundResource(R.mipmap.video_stop);
                                    currentView.findViewById(R.id.iv_screen_play).setVisibility(View.VISIBLE);
                                    setControlsVisible(true);
                                    handler.removeCallbacks(progressRunnable);
                                } else {//暂停或停止时双击
                                    getVideoView(currentView).start();
                                    videos.get(currentPosition).setState(true);
                                    currentView.findViewById(R.id.iv_screen_play).setBackgroundResource(R.mipmap.video_open);
                                    setControlsVisible(false);
                                    handler.postDelayed(progressRunnable, 500);
                                }
                            }

                            return true;
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {

                            return false;
                        }
                    });

                }
                // 把触摸事件 交给 手势识别器 解析
                return gestureDetector.onTouchEvent(event);

            }
        });

        final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_video_voice);
        checkBox.setBackgroundResource(R.mipmap.video_no_voice);

        // setChecked(true) runs before the listener is attached, so it triggers no volume change.
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Any change flags the current video as playing, and the volume goes to the
                // primary page's player, not necessarily this item's. If that player isn't
                // prepared yet, neither the icon nor voiceOn changes.
                videos.get(currentPosition).setState(true);
                if (!isChecked) {//未被选中
                    if (mediaPlayers.get(currentPosition) != null) {
                        checkBox.setBackgroundResource(R.mipmap.video_no_voice);
                        mediaPlayers.get(currentPosition).setVolume(0, 0);
                        dispatchState(MSG_PLAY);
                        voiceOn = false;
                    }
                } else {//被选中
                    if (mediaPlayers.get(currentPosition) != null) {
                        checkBox.setBackgroundResource(R.mipmap.video_voice);
                        mediaPlayers.get(currentPosition).setVolume(1, 1);
                        dispatchState(MSG_PLAY);
                        voiceOn = true;
                    }
                }
            }
        });
        //全屏 退出全屏
        itemView.findViewById(R.id.iv_video_screen).setOnClickListener(this);
        itemView.findViewById(R.id.iv_screen_play).setOnClickListener(this);
        // Recorded by position so finishUpdate, dispatchState and togglePlayback can look the view
        // up; the entry outlives destroyItem.
        videoViews.put(position, videoView);
        itemView.findViewById(R.id.back_layout).setOnClickListener(this);
        itemView.findViewById(R.id.iv_full_screen_video_play).setOnClickListener(this);
        itemView.findViewById(R.id.iv_video_play).setOnClickListener(this);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void onClick(View v) {
        // Back and the full-screen play icon both leave full screen, and the string "port_screen"
        // is posted on the default EventBus for its subscribers.
        if (v.getId() == R.id.back_layout ||
                v.getId() == R.id.iv_full_screen_video_play) {//退出全屏
            dispatchState(MSG_HIDE_CONTROLS);
            exitFullScreen();
            org.greenrobot.eventbus.EventBus.getDefault().post("port_screen");
        }
        if (v.getId() == R.id.iv_video_play
                || v.getId() == R.id.iv_screen_play) {
            // The play branch only sets the flag and calls dispatchState(MSG_PLAY), which does the
            // start; the pause branch stops the VideoView itself before updating the icons.
            if (isPlaying()) {
                getVideoView(currentView).pause();
                videos.get(currentPosition).setState(false);
                dispatchState(MSG_PAUSE);
                handler.removeCallbacks(progressRunnable);
            } else {
                videos.get(currentPosition).setState(true);
                dispatchState(MSG_PLAY);
                handler.postDelayed(progressRunnable, 500);
            }
        }
        // Sound is turned on and the video flagged as playing before enterFullScreen runs, so its
        // flag check does not show the paused controls on this path.
        if (v.getId() == R.id.iv_video_screen) {
            voiceOn = true;
            dispatchState(MSG_HIDE_CONTROLS);
            videos.get(currentPosition).setState(true);
            enterFullScreen();
            org.greenrobot.eventbus.EventBus.getDefault().post("full_screen");

        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Only detaches the view; the VideoView and MediaPlayer entries stay in the maps under
        // this position.
        container.removeView((View) object);

    }
    @Override
    public void finishUpdate(ViewGroup container) {

        // getGlobalVisibleRect reports whether any part of the primary page is on screen. Nothing
        // is started or paused while the page is hidden or while togglePlayback has paused
        // playback.
        Rect rect = new Rect();
        Boolean isCover = currentView.getGlobalVisibleRect(rect);
        Log.i("tag55", "isCover  " + isCover + "    ");
        if (isCover && !pausedByCover) {
            // With exactly two recorded views, taken as positions 0 and 1, 1 - currentPosition
            // names the other page: position 0 pauses 1, and position 1 pauses 0.
            if (videoViews.size() == 2) {
                coverLayout.setVisibility(View.GONE);
                if (getVideoState()) videoViews.get(currentPosition).start();
                handler.sendEmptyMessage(MSG_PLAY);
                videoViews.get(1 - currentPosition).pause();
            } else {
                // Otherwise it pauses up to the three highest keys, treating keys as positions 0
                // to size - 1. With size 5, views 4, 3 and 2 are paused, which may include the
                // current one; the next block restarts it.
                if (videoViews.size() >= 1) {
                    videoViews.get(videoViews.size() - 1).pause();
                }
                if (videoViews.size() >= 2) {
                    videoViews.get(videoViews.size() - 2).pause();
                }
                if (videoViews.size() >= 3) {
                    videoViews.get(videoViews.size() - 3).pause();
                }
                coverLayout.setVisibility(View.GONE);
            }
            // Restarts the current page if its flag says playing and reapplies the sound setting,
            // then pauses the neighbours at currentPosition - 1 and + 1. At position 0 only the
            // next one exists.
            if (!getVideoView(currentView).isPlaying()) {
                coverLayout.setVisibility(View.GONE);
                if (getVideoState()) {
                    getVideoView(currentView).start();
                    applyVoice(voiceOn, mediaPlayers.get(currentPosition));
                }
                if (currentPosition >= 1) {
                    if (videoViews.get(currentPosition + 1) != null) {
                        videoViews.get(currentPosition + 1).pause();
                    }
                    if (videoViews.get(currentPosition - 1) != null) {
                        videoViews.get(currentPosition - 1).pause();
                    }
                } else {
                    if (videoViews.get(currentPosition + 1) != null) {
                        videoViews.get(currentPosition + 1).pause();
                    }
                }
            }
        }

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every control path reads these three fields, so they follow whichever page the pager
        // makes primary.
        currentView = (View) object;
        currentPosition = position;
        coverLayout = currentView.findViewById(R.id.iv_cover_bg);

    }


    public VideoView getVideoView(View view) {
        // Finds the VideoView inside a page; called with currentView, it gives the primary page's
        // player view.
        return view.findViewById(R.id.videoView);

    }

    public Boolean isPlaying() {
        // False when no view has been recorded for the current position.
        if (videoViews.get(currentPosition) != null) {
            return videoViews.get(currentPosition).isPlaying();
        }
        return false;
    }

    public void dispatchState(Integer msgState) {
        if (MSG_READY == msgState) {//视屏准备好以后just显示开始播放按钮
            if (screenMode == PORT_SCREEN) {
                currentView.findViewById(R.id.iv_cover_bg).setVisibility(View.GONE);
                currentView.findViewById(R.id.iv_video_play).setBackgroundResource(R.mipmap.video_stop);
                currentView.findViewById(R.id.ll_full_screen_title_bar).setVisibility(View.VISIBLE);
                currentView.findViewById(R.id.ll_video_progress).setVisibility(View.VISIBLE);
            }
        } else if (MSG_PLAY == msgState) {
            // Does nothing until the current position has a recorded view. Starting the VideoView
            // and clearing its background removes any cover bitmap set by MSG_SHOW_COVER, and a
            // controls hide is queued after 5000 ms in both modes.
            if (videoViews.get(currentPosition) != null) {

                if (screenMode == PORT_SCREEN) {
                    currentView.findViewById(R.id.iv_video_play).setBackgroundResource(R.mipmap.video_open);
                    currentView.findViewById(R.id.iv_video_play).setVisibility(View.VISIBLE);//竖屏保留关闭按钮
                    getVideoView(currentView).start();
                    videoViews.get(currentPosition).setBackground(null);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, DELAY_HIDE_CONTROLS_MS);
                } else {
                    currentView.findViewById(R.id.iv_screen_play).setBackgroundResource(R.mipmap.video_open);
                    currentView.findViewById(R.id.iv_screen_play).setVisibility(View.VISIBLE);
                    setControlsVisible(true);
                    getVideoView(currentView).start();
                    videoViews.get(currentPosition).setBackground(null);
                }
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, DELAY_HIDE_CONTROLS_MS);
            }
        } else if (MSG_PAUSE == msgState) {//显示开始按钮
            // Only portrait removes pending hide messages, so the paused portrait controls stay
            // up; in full screen, a hide already queued still runs.
            if (screenMode == PORT_SCREEN) {//竖屏
                handler.removeMessages(MSG_HIDE_CONTROLS);//竖屏才有取消
                currentView.findViewById(R.id.iv_video_play).setBackgroundResource(R.mipmap.video_stop);
                currentView.findViewById(R.id.iv_video_play).setVisibility(View.VISIBLE);
                currentView.findViewById(R.id.ll_full_screen_title_bar).setVisibility(View.VISIBLE);
                currentView.findViewById(R.id.ll_video_progress).setVisibility(View.VISIBLE);
                getVideoView(currentView).pause();
            } else {//横屏
                currentView.findViewById(R.id.iv_screen_play).setBackgroundResource(R.mipmap.video_stop);
                currentView.findViewById(R.id.iv_screen_play).setVisibility(View.VISIBLE);
                setControlsVisible(true);
                getVideoView(currentView).pause();
            }
        } else if (MSG_HIDE_CONTROLS == msgState) {
            // Needs a recorded view for the current position. When the video is not playing, only
            // the play button is hidden and the progress bar stays; when it is playing, the
            // portrait and full-screen controls are all hidden.
            if (!videoViews.get(currentPosition).isPlaying()) {
                //未播放状态下隐藏开始按钮
                currentView.findViewById(R.id.iv_video_play).setVisibility(View.GONE);
                videoViews.get(currentPosition).pause();
            } else {
                currentView.findViewById(R.id.iv_video_play).setVisibility(View.GONE);

                currentView.findViewById(R.id.ll_video_progress).setVisibility(View.GONE);
                setControlsVisible(false);
                currentView.findViewById(R.id.iv_screen_play).setVisibility(View.GONE);

            }
        } else if (MSG_SHOW_CONTROLS == msgState) {
            currentView.findViewById(R.id.iv_video_play).setVisibility(View.VISIBLE);

            currentView.findViewById(R.id.ll_video_progress).setVisibility(View.VISIBLE);
            // MSG_SHOW_CONTROLS queues its own hide after 3000 ms.
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3000);
        } else if (MSG_SHOW_COVER == msgState) {
            if (currentView.findViewById(R.id.videoView) != null) {
                // Paints coverBitmap as the video's background; MSG_PLAY removes it with
                // setBackground(null).
                currentView.findViewById(R.id.videoView).setBackground(new BitmapDrawable(coverBitmap));
            }
            coverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 静音是VideoView预加载视屏控制
     */
    private void applyVoice(Boolean voiceOn, MediaPlayer mediaPlayer) {
        // Both branches start the player. The sound branch sets full volume itself; the mute
        // branch sets none and relies on setChecked(false) firing the checkbox listener (if the
        // box was checked) or on the volume set in onPrepared. setChecked also runs that
        // listener's MSG_PLAY dispatch whenever the checked state changes.
        if (voiceOn) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    mediaPlayer.setVolume(1, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentView.findViewById(R.id.cb_video_voice).setBackgroundResource(R.mipmap.video_voice);
            ((CheckBox) currentView.findViewById(R.id.cb_video_voice)).setChecked(true);
            this.voiceOn = true;
        } else {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentView.findViewById(R.id.cb_video_voice).setBackgroundResource(R.mipmap.video_no_voice);
            ((CheckBox) currentView.findViewById(R.id.cb_video_voice)).setChecked(false);
            this.voiceOn = false;
        }
    }


    public Boolean getVideoState() {
        // Reads the per-video flag that play paths set true and pause paths set false; it decides
        // whether finishUpdate, taps and togglePlayback resume the video.
        return videos.get(currentPosition).getState();
    }


    /**
     * true 播放 false 停止
     */
    public void togglePlayback(Boolean playback) {
        // Acts only in portrait mode; in full screen the call changes nothing.
        if (screenMode == PORT_SCREEN) {
            if (playback) {//继续播放
                if (getVideoState()) {
                    pausedByCover = false;
                    // Pauses the views at indexes 0 to mediaPlayers.size() - 1, treating the count
                    // of prepared players as the count of leading positions, then starts only the
                    // current one. With three prepared players, positions 0, 1 and 2 are paused
                    // first.
                    for (int i = 0; i < mediaPlayers.size(); i++) {
                        videoViews.get(i).pause();
                    }
                    videoViews.get(currentPosition).start();

                    dispatchState(MSG_PLAY);
                }
            } else {
                if (videoViews.get(currentPosition) != null) {
                    for (int i = 0; i < mediaPlayers.size(); i++) {
                        videoViews.get(i).pause();
                    }
                    videoViews.get(currentPosition).pause();
                    dispatchState(MSG_PAUSE);
                    // Set last, so finishUpdate won't restart playback until togglePlayback(true)
                    // is called.
                    pausedByCover = true;
                }
            }
        }
    }

    public Integer getPlaybackPosition() {

        // Milliseconds into the current video; needs a recorded view for currentPosition.
        return videoViews.get(currentPosition).getCurrentPosition();

    }

    /**
     * Boxed mode constants, compared against the int screenMode by unboxing.
     */
    Integer PORT_SCREEN = 1;
    Integer FULL_SCREEN = 2;
    int screenMode = PORT_SCREEN;//记录当前是横屏还是竖屏状态
    Bitmap coverBitmap = null;

    public void enterFullScreen() {
        screenMode = FULL_SCREEN;
        // Full screen always turns sound on: applyVoice starts the current player at full volume
        // and checks the box.
        voiceOn = true;
        applyVoice(voiceOn, mediaPlayers.get(currentPosition));
        currentView.findViewById(R.id.ll_full_screen_title_bar).setVisibility(View.GONE);
        // Passes false to setStatusBarVisibility; context must be an Activity, or this cast
        // throws.
        WebJumpUtils.Companion.setStatusBarVisibility((Activity) context, false);
        ((TextView) currentView.findViewById(R.id.tv_full_screen_color_time)).setText(WebJumpUtils.Companion.formatDuration((videoViews.get(currentPosition).getCurrentPosition())));
        ((TextView) currentView.findViewById(R.id.tv_video_time)).setText(WebJumpUtils.Companion.formatDuration(videoViews.get(currentPosition).getDuration()));
        SeekBar seekBar = (SeekBar) currentView.findViewById(R.id.sb_video_seekbar);
        // VideoView times are in milliseconds, so the seek bar maximum and the progress the
        // runnable writes share one unit; a 90 s clip gives a max of 90000.
        seekBar.setMax(videoViews.get(currentPosition).getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { //开始拖动的回调

                // While the user drags, the progress chain and pending hides stop, so the thumb
                // isn't overwritten and the controls stay up.
                handler.removeCallbacks(progressRunnable);
                handler.removeMessages(MSG_HIDE_CONTROLS);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//停止拖动的回调
                ((SeekBar) currentView.findViewById(R.id.sb_video_seekbar)).setProgress(seekBar.getProgress());
                // Seeks to the dragged position in ms, then restarts the progress chain after 500
                // ms; removing it first keeps a single chain.
                videoViews.get(currentPosition).seekTo(seekBar.getProgress());
                handler.removeCallbacks(progressRunnable);
                handler.sendEmptyMessage(MSG_PLAY);
                handler.postDelayed(progressRunnable, 500);
            }
        });
        // progressRunnable reposts itself, so removing it before posting keeps exactly one chain;
        // posting it twice would update the views twice a second.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 1000);
        currentView.findViewById(R.id.iv_screen_play).setBackgroundResource(R.mipmap.video_open);
        // A video flagged as not playing gets the paused full-screen controls.
        if (!videos.get(currentPosition).getState()) {//当前滚动或者暂停状态
            dispatchState(MSG_PAUSE);
        }
    }

    public void exitFullScreen() {
        // The progress chain stops first, because it writes into full-screen views that are about
        // to be hidden.
        handler.removeCallbacks(progressRunnable);
        WebJumpUtils.Companion.setStatusBarVisibility((Activity) context, true);
        screenMode = PORT_SCREEN;
        setControlsVisible(false);
        currentView.findViewById(R.id.ll_full_screen_title_bar).setVisibility(View.VISIBLE);
    }

    public void setControlsVisible(Boolean visible) {
        // Showing the full-screen controls hides the portrait title bar. Hiding them leaves the
        // title bar alone, so exitFullScreen restores it itself.
        if (visible) {
            currentView.findViewById(R.id.back_layout).setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.iv_screen_play).setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.ll_full_screen_title_bar).setVisibility(View.GONE);
            currentView.findViewById(R.id.tv_full_screen_color_time).setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.tv_video_time).setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.sb_video_seekbar).setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.iv_full_screen_video_play).setVisibility(View.VISIBLE);

        } else {
            currentView.findViewById(R.id.back_layout).setVisibility(View.GONE);
            currentView.findViewById(R.id.iv_screen_play).setVisibility(View.GONE);
            currentView.findViewById(R.id.tv_full_screen_color_time).setVisibility(View.GONE);
            currentView.findViewById(R.id.sb_video_seekbar).setVisibility(View.GONE);
            currentView.findViewById(R.id.tv_video_time).setVisibility(View.GONE);
            currentView.findViewById(R.id.iv_full_screen_video_play).setVisibility(View.GONE);


        }
    }

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before updating, so the chain runs once a second until
            // removeCallbacks is called by a pause, a seek drag, exitFullScreen or stopProgress.
            // Each tick writes the current position in ms into the time text and the seek bar.
            handler.postDelayed(this, 1000);
            ((TextView) (currentView.findViewById(R.id.tv_full_screen_color_time))).setText(WebJumpUtils.Companion.formatDuration(getPlaybackPosition()));
            ((SeekBar) (currentView.findViewById(R.id.sb_video_seekbar))).setProgress(getPlaybackPosition());
        }
    };

    public void stopProgress() {
        // Ends the once-a-second progress chain.
        handler.removeCallbacks(progressRunnable);
    }
}
