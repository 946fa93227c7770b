/*
 * Plays the video named by the "url" intent extra in an IjkVideoView, with an overlay holding
 * play/pause, a seek bar, elapsed and total time, and a fullscreen toggle. onCreate wires the
 * views, then initIJK loads the player, starts a background FFmpeg duration lookup and begins
 * playback. The total length comes from that lookup or from the prepared callback, whichever runs
 * later, and is stored in videoLength. Once videoLength is known, the handler's 500 ms refresh
 * loop starts. The same handler hides the controls 5 seconds after the last tap or playback event.
 * The zoom button and back key switch orientation, and onConfigurationChanged resizes the video
 * frame to match.
 */
package com.tortetec.dorrara.wificam.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.xyw.ffmpeglib.FFmpegHelp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import tv.danmaku.ijk.media.example.application.Settings;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlaybackIjkActivity extends BaseAppCompatActivity implements View.OnLayoutChangeListener{
	public static final String TAG="PlaybackActivity";
	private Toolbar toolbar;

	private Button button_play;
	private TextView textView_time;
	private TextView textView_length;
	private SeekBar seekBar_videotime;

	private IjkVideoView ijkVideoView;
	private Context mContext;
	private String videoPath;
	/**
	 * Total length in whole seconds; 0 means unknown, which stops the refresh loop and makes any
	 * seek target 0.
	 */
	private long videoLength=0;
	private Disposable mDisposableLength;

	//Controller layout
	private View  controllLayout;
	
	/**
	 * Message 1000 hides the controls; message 1 redraws elapsed time and seek position, then
	 * re-posts itself every 500 ms while the length is known.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1000) {
				controllLayout.setVisibility(View.INVISIBLE);
				isControllerHidded=true;
			}else if(msg.what==1){
				if (videoLength>0) {
					// Position arrives in milliseconds and is shown as mm:ss, so 95 s reads
					// "01:35".
					final long currentTime=ijkVideoView.getCurrentPosition()/1000;
					textView_time.setText(String.format("%02d", currentTime/60)+":"+String.format("%02d", currentTime%60));
					// Gives progress on a 0 to 100 scale: at 30000 ms into a 60 s video,
					// 30000/10/60 = 50.
					seekBar_videotime.setProgress((int) ((ijkVideoView.getCurrentPosition()/10)/videoLength));
					myHandler.sendEmptyMessageDelayed(1, 500);
				}

			}
		}
	} ;
	private FrameLayout videoLayout;
	private View button_zoom;
	private boolean m_isLandscape=false;
	private boolean isControllerHidded=false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback_ijk);
		CommonUtil.setTopStatusBarColor(this, R.color.background_blue_2);
		CommonUtil.setTopStatusBarTextColor(this, 1);
		
		mContext=this;
		// getExtras() must be non-null, so the launching intent has to carry extras.
		videoPath=this.getIntent().getExtras().getString("url");

		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.qmui_icon_topbar_back);
        setSupportActionBar(toolbar);	
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.INVISIBLE);
        
        // First auto-hide; every tap and playback event cancels and re-posts this message, so only
        // the latest countdown fires.
        myHandler.sendEmptyMessageDelayed(1000, 5000);//5秒后隐藏按键
		controllLayout=findViewById(R.id.RelativeLayout3);
		ijkVideoView = this.findViewById(R.id.ijkVideoView);
		videoLayout = findViewById(R.id.video_surface_frame);
		// A tap toggles the overlay, but the toolbar stays hidden in landscape so fullscreen isn't
		// covered.
		videoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isControllerHidded) {
					if (m_isLandscape) {
						toolbar.setVisibility(View.INVISIBLE);
					}else {
						toolbar.setVisibility(View.VISIBLE);
					}
					controllLayout.setVisibility(View.VISIBLE);
					isControllerHidded=false;
				}else {
					toolbar.setVisibility(View.INVISIBLE);
					controllLayout.setVisibility(View.INVISIBLE);
					isControllerHidded=true;
				}
				myHandler.removeMessages(1000);
				myHandler.sendEmptyMessageDelayed(1000, 5000);
			}
		});

		button_zoom = findViewById(R.id.video_zoom);
		button_zoom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onZoom();
			}
		});
		
		button_play = this.findViewById(R.id.button_play);
		button_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ijkVideoView==null) {
					ijkVideoView.start();
					button_play.setBackgroundResource(R.drawable.control_pause);					
				}else if(ijkVideoView.isPlaying()){
					Log.e(TAG, "onClick ijk pause: ");
					ijkVideoView.pause();
					button_play.setBackgroundResource(R.drawable.control_playing);
				}else{
					Log.e(TAG, "onClick ijk start: ");
					ijkVideoView.start();
					button_play.setBackgroundResource(R.drawable.control_pause);
				}
			}
		});
		
		seekBar_videotime = findViewById(R.id.seekBar_videotime);   
		seekBar_videotime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {     
		  }
		  
		  public void onStartTrackingTouch(SeekBar seekBar) {
			  // Pausing during the drag keeps the refresh loop from moving the thumb under the
			  // finger.
			  ijkVideoView.pause();
		  }
		  
		  public void onStopTrackingTouch(SeekBar seekBar) {  
				// Maps progress back to milliseconds in long arithmetic: progress 50 of max 100 on
				// a 60 s video gives 50*60*1000/100 = 30000 ms.
				int currentTime=(int) ((seekBar.getProgress()*videoLength*1000)/seekBar.getMax());
				ijkVideoView.seekTo(currentTime);
				ijkVideoView.start();
				button_play.setBackgroundResource(R.drawable.control_pause);
		  }  
		});
		
		// Controls start visible and disappear when the 5 s message posted above fires.
		toolbar.setVisibility(View.VISIBLE);
		controllLayout.setVisibility(View.VISIBLE);
		textView_time=findViewById(R.id.textView_time);
		textView_length=findViewById(R.id.textView_length);
		initIJK();
	}

	private void getVideolength(){
		// FFmpeg reads the file on a new thread, and the result is delivered on the main thread so
		// views can be touched.
		mDisposableLength=Observable.fromCallable(new Callable<Float>() {
			@Override
			public Float call() throws Exception {
				float ret= FFmpegHelp.getFileDuration(videoPath);
				CommonUtil.log("duration=="+ret);
				return ret;
			}
		}).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Float>() {
					@Override
					public void accept(Float aFloat) throws Exception {
						float duration=aFloat;
						// The cast happens before the division, so 95500.0 becomes 95500 and then
						// 95 seconds.
						videoLength=(int)duration/1000;
						CommonUtil.log("videoLength=="+videoLength);
						if (videoLength>0) {
							textView_length.setText(String.format("%02d", videoLength/60)+":"+String.format("%02d", videoLength%60));
						}

						// Removing before sending keeps exactly one refresh loop running even if
						// both length sources arrive.
						myHandler.removeMessages(1);
						myHandler.sendEmptyMessage(1);
						myHandler.removeMessages(1000);
						myHandler.sendEmptyMessageDelayed(1000, 5000);

						// Playback is started here and in the error branch, so a failed lookup
						// still plays, just without a known length.
						ijkVideoView.start();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						throwable.printStackTrace();
						CommonUtil.log("getFileDuration error==");
						ijkVideoView.start();
					}
				});
	}

	private void initIJK() {
		// Native libraries load once per process; profileBegin is paired with native_profileEnd in
		// onDestroy.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		Settings settings=new Settings(this.getApplicationContext());
		settings.setPlayer(3);

		getVideolength();


		
		ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				CommonUtil.log("onPrepared getDuration: "+mp.getDuration());
				if (mp.getDuration()>0) {
					// The player's duration in milliseconds replaces any FFmpeg value when it is
					// positive.
					videoLength=mp.getDuration()/1000;
					if (videoLength>0) {
						textView_length.setText(String.format("%02d", videoLength/60)+":"+String.format("%02d", videoLength%60));
					}
				}

				myHandler.removeMessages(1);
				myHandler.sendEmptyMessage(1);
				myHandler.removeMessages(1000);
				myHandler.sendEmptyMessageDelayed(1000, 5000);
			}
		});
		
		ijkVideoView .setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				button_play.setBackgroundResource(R.drawable.control_playing);
				// Stopping, then setting the same path again, gives the view a source so the play
				// button can start playback once more.
				ijkVideoView.stopPlayback();
				ijkVideoView.setVideoPath(videoPath);
			}
		});
		ijkVideoView.setVideoPath(videoPath);
		ijkVideoView.start();
		button_play.setBackgroundResource(R.drawable.control_pause);
	}

	@Override
	public void onBackPressed() {
		// In landscape, back returns to portrait and leaves fullscreen instead of closing the
		// activity.
		if (m_isLandscape) {
			m_isLandscape=false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//横屏切换到竖屏
			CommonUtil.exitFullScreen(PlaybackIjkActivity.this);
			toolbar.setVisibility(View.VISIBLE);
		}else{
			super.onBackPressed();
		}
	}

	private void onZoom() {
		// Zooming also resumes playback if it was paused.
		if (!ijkVideoView.isPlaying()) {
			ijkVideoView.start();
			button_play.setBackgroundResource(R.drawable.control_pause);
		}
		if (m_isLandscape) {
			//横屏切换竖屏
			m_isLandscape=false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//横屏切换到竖屏
			toolbar.setVisibility(View.VISIBLE);
			CommonUtil.exitFullScreen(PlaybackIjkActivity.this);
		}else{
			//竖屏切换横屏
			m_isLandscape=true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//竖屏切换到横屏
			toolbar.setVisibility(View.INVISIBLE);
			CommonUtil.enterFullScreen(PlaybackIjkActivity.this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CommonUtil.changeAppLanguage(this);
		/*判断横竖屏*/
		m_isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (!m_isLandscape) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(this, 200));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoLayout.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoLayout.setLayoutParams(layoutParams);
        }
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	if (ijkVideoView==null) {
    		return;
    	}
		// Brings the icon back in sync after the activity returns to the foreground.
		if (!ijkVideoView.isPlaying()) {
			button_play.setBackgroundResource(R.drawable.control_playing);
		}else {
			button_play.setBackgroundResource(R.drawable.control_pause);
		} 
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if (ijkVideoView!=null) {
    		ijkVideoView.pause();
		}
    	// The icon is reset even when the view is null, so it shows play after any pause.
    	button_play.setBackgroundResource(R.drawable.control_playing);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	myHandler.removeCallbacksAndMessages(null);
    	// A duration lookup still running must not restart playback and the refresh loop afterwards.
    	if (mDisposableLength!=null) {
    		mDisposableLength.dispose();
		}
    	if (ijkVideoView!=null) {
    		ijkVideoView.stopPlayback();
		}

		// Closes the profiling started in initIJK, after playback has been stopped.
		IjkMediaPlayer.native_profileEnd();
    }

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

	}
}
