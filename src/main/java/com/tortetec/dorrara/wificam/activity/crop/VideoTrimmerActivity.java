/*
 * Builds its screen in code, with two seek bars counted in whole seconds, one for the start and
 * one for the end, and labels in mm:ss. On confirm, save turns the two values into microseconds,
 * checks that the end comes after the start, and runs trim on an RxJava I/O thread. The result
 * comes back on the main thread and finishes the activity through onFinishTrim or, on failure,
 * onCancel. trim copies samples from MediaExtractor straight into MediaMuxer without re-encoding,
 * and each track starts at the sync sample at or before the chosen start.
 */
package com.tortetec.dorrara.wificam.activity.crop;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.activity.BaseAppCompatActivity;
import com.tortetec.dorrara.wificam.interfaces.VideoTrimListener;
import com.dorrara.nvt.util.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Lets the user pick the start and end (in seconds) of a local video and copies that part of its
 * audio and video tracks into a temp MP4 file with MediaExtractor and MediaMuxer. Returns
 * RESULT_OK with the extra "temppath", or RESULT_CANCELED without it.
 */
public class VideoTrimmerActivity extends BaseAppCompatActivity implements VideoTrimListener {

    /**
     * Intent extra key shared by call and onCreate.
     */
    private static final String VIDEO_PATH = "video_path";

    private String videoPath;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private Button saveButton;

    /**
     * Opens the trimmer for result with request code 1.
     */
    public static void call(Activity from, String videoPath) {
        Intent intent = new Intent(from, VideoTrimmerActivity.class);
        intent.putExtra(VIDEO_PATH, videoPath);
        // The caller gets request code 1 back in onActivityResult.
        from.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra(VIDEO_PATH);
        // Read before any view is built, so an unreadable file finishes the screen with
        // RESULT_CANCELED straight away.
        long durationUs = readDurationUs(videoPath);
        if (durationUs < 0) {
            Toast.makeText(this, R.string.tip_failed, Toast.LENGTH_SHORT).show();
            onCancel();
            return;
        }
        // Rounds up to whole seconds, with a minimum of 1: 61000000 us gives 61, 61000001 gives
        // 62, and 0 (no track reports a duration) gives 1.
        int seconds = (int) Math.max(1, (durationUs + 999999) / 1000000);

        // 16dp in pixels, e.g. 32 on a screen of density 2.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView nameText = new TextView(this);
        nameText.setText(new File(videoPath).getName());
        root.addView(nameText);

        startText = new TextView(this);
        root.addView(startText);
        startBar = new SeekBar(this);
        startBar.setMax(seconds);
        root.addView(startBar);

        endText = new TextView(this);
        root.addView(endText);
        endBar = new SeekBar(this);
        endBar.setMax(seconds);
        // The end starts at the full length, so saving without moving either bar keeps the whole
        // video.
        endBar.setProgress(seconds);
        root.addView(endBar);

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for changes made in code, so the labels always match the bars.
                updateLabels();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        // Called once so the labels are filled before the first change.
        updateLabels();

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.action_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        buttons.addView(cancelButton);
        saveButton = new Button(this);
        saveButton.setText(R.string.action_confirm);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        buttons.addView(saveButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void updateLabels() {
        startText.setText("Start " + formatTime(startBar.getProgress()));
        endText.setText("End " + formatTime(endBar.getProgress()));
    }

    private static String formatTime(int seconds) {
        // Minutes are not capped at 59: 3725 seconds shows as 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void save() {
        // The long multiplier keeps the product from overflowing an int; progress 3 gives 3000000.
        final long startUs = startBar.getProgress() * 1000000L;
        final long endUs = endBar.getProgress() * 1000000L;
        // Equal or reversed positions are refused with a toast, and the screen stays open.
        if (endUs <= startUs) {
            Toast.makeText(this, R.string.tip_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Falls back to the app's cache dir when checkLocalFolder has not run or the temp folder
        // is missing.
        File dir = Util.local_temp_path == null ? null : new File(Util.local_temp_path);
        if (dir == null || !dir.isDirectory()) {
            dir = getCacheDir();
        }
        // The current time in milliseconds in the name gives each save its own file.
        final File out = new File(dir, "trim_" + System.currentTimeMillis() + ".mp4");
        // Disabled before the work starts, so a second tap cannot start a second trim into another
        // file.
        onStartTrim();
        Observable.fromCallable(() -> trim(videoPath, startUs, endUs, out))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> onFinishTrim(path), throwable -> {
                    throwable.printStackTrace();
                    // A failed trim may leave a partly written file, which is deleted before the
                    // screen is cancelled.
                    out.delete();
                    Toast.makeText(VideoTrimmerActivity.this, R.string.tip_failed, Toast.LENGTH_SHORT).show();
                    onCancel();
                });
    }

    @Override
    public void onStartTrim() {
        // Nothing enables the button again, because both success and failure finish the screen.
        saveButton.setEnabled(false);
    }

    @Override
    public void onFinishTrim(String url) {
        Intent data = new Intent();
        data.putExtra("temppath", url);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The longest track duration in microseconds (0 when no track tells it), or -1 when the file
     * cannot be read or has no track.
     */
    private static long readDurationUs(String path) {
        // Used only to read track formats, and the finally releases it on every path.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            if (extractor.getTrackCount() == 0) return -1;
            long duration = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    // Tracks can differ in length; taking the longest lets the end bar reach all
                    // of the content.
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            return duration;
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            extractor.release();
        }
    }

    /**
     * Copies the samples from startUs to endUs of every audio and video track, one track after the
     * other, into an MP4 file at out; times are shifted to start at 0.
     */
    private static String trim(String src, long startUs, long endUs, File out) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            int trackCount = extractor.getTrackCount();
            // Creating the muxer creates the output file; if a later step throws, the subscriber's
            // error branch deletes it.
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Indexed by source track, with -1 marking a track that is not copied.
            int[] muxerTracks = new int[trackCount];
            int added = 0;
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE that any copied track
            // reports, so a single sample fits the buffer.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only tracks whose mime type starts with video/ or audio/ are copied; any other
                // track gets -1 and is skipped.
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    muxerTracks[i] = muxer.addTrack(format);
                    added++;
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    muxerTracks[i] = -1;
                }
            }
            if (added == 0) {
                throw new IOException("no audio or video track in " + src);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Every track must be added before start, and the muxer accepts samples only after it.
            muxer.start();
            for (int i = 0; i < trackCount; i++) {
                if (muxerTracks[i] < 0) continue;
                // With only one track selected at a time, readSampleData returns only that track's
                // samples.
                extractor.selectTrack(i);
                // Seeking to the previous sync sample lets the copy begin with a frame that
                // decodes on its own; samples before startUs are still written, stamped 0.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (true) {
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    long time = extractor.getSampleTime();
                    // Stops at the end of the track or at the first sample past endUs; a sample
                    // exactly at endUs is still copied.
                    if (size < 0 || time > endUs) break;
                    // Times are shifted by startUs and clamped at 0: with startUs 5000000, a
                    // sample at 4800000 gets 0 and one at 5200000 gets 200000.
                    info.set(0, size, Math.max(0, time - startUs), extractor.getSampleFlags());
                    muxer.writeSampleData(muxerTracks[i], buffer, info);
                    if (!extractor.advance()) break;
                }
                // Unselected before the next track, so the next pass reads only that track's
                // samples.
                extractor.unselectTrack(i);
            }
            // stop completes the MP4 file, and the path is returned only after it succeeds.
            muxer.stop();
            return out.getAbsolutePath();
        } finally {
            if (muxer != null) {
                // Also released when an exception left the muxer unstarted or part-way through
                // writing.
                muxer.release();
            }
            extractor.release();
        }
    }
}
