/*
 * Compound comment box that lets the user either type a text reply or record a voice reply, then
 * hands the result to an InputResultListener together with the post id taken from the entity given
 * to setData. mInputStatus drives it as a small state machine: TEXT, AUDIO_RECORDING while ready
 * or recording, and AUDIO_CONFIRM once a take is kept. Tapping the mic toggles startRecording and
 * stopRecording; while recording, a poller thread reads the recorder's amplitude every 100 ms,
 * turns it into decibels and posts it to InputPanelHandler, which updates the level image on the
 * UI thread. Sending needs the listener and the data entity set first, and the context must be an
 * Activity.
 */
package com.hg.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hg.application.EnglishCornerApp;
import com.hg.englishcorner.R;
import com.hg.englishcorner.RecordHelper;
import com.hg.englishcorner.entity.ArticleEntity;
import com.hg.englishcorner.entity.CommentEntity;
import com.hg.log.HLog;
import com.hg.util.SnackbarUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class InputPanel extends LinearLayout implements View.OnClickListener, RecordHelper.OnStateChangedListener {
    private static final String TAG = "InputPanel";
    /**
     * Message.what used between the amplitude poller and InputPanelHandler.
     */
    private static final int HANDLER_UPDATE_AUDIO_AMP = 0x101;
    private Context mContext;

    private RelativeLayout layoutAudio;
    private RelativeLayout layoutText;
    private RelativeLayout layoutRecoding;
    private RelativeLayout layoutRecodingConfirm;
    private RelativeLayout layoutAudioControl;
    private EditText textComment;
    private TextView recodingCancle;
    private TextView sendText;
    private TextView sendAudio;
    private ImageButton changeToText;
    private ImageButton changeToAudio;
    private ImageView micPhone;
    private ImageView micPhoneAmp;
    private TextView mRecordingPrompt;
    private TextView mRecordingTimePrompt;
    private RecordHelper mRecorder;
    public UpdateVoiceAmpThread updateVoiceThread;
    private InputPanelHandler mHandler;
    /**
     * ----------------------------试听控制变量------------------------------
     */
    private ImageButton mAudioPlay;

    private TextView mAudioDuration;

    private ImageView mAudioPlayingAnimation;

    /**
     * Current mode; it decides which send button acts and whether level updates are drawn.
     */
    private InputStatus mInputStatus;

    /**
     * 输入是否合法
     */
    private boolean mInputValidate;

    /**
     * 输入结果监听器
     */
    private InputResultListener mListener;

    /**
     * 评论发送类，可能是文章，也有可能是评论
     * {@link ArticleEntity}
     * {@link CommentEntity}
     */
    private Object mData;

    /**
     * Set only when a recording really starts; stopRecording uses it to decide whether the take
     * goes to confirmation or is deleted.
     */
    private boolean clickDownFlag;

    /**
     * Inflates the panel, wires every click target to onClick, then prepares the recorder before
     * initStatus, because initStatus calls switchToText, which uses mRecorder.
     */
    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached to this view with addView below.
        View view = layoutInflater.inflate(R.layout.layout_input_panel, null);
        layoutAudio = (RelativeLayout) view.findViewById(R.id.rlayout_comment_audio_send);
        layoutText = (RelativeLayout) view.findViewById(R.id.rlayout_comment_text_send);
        layoutText.setOnClickListener(this);

        layoutRecoding = (RelativeLayout) view.findViewById(R.id.recoding_layout);
        layoutRecodingConfirm = (RelativeLayout) view.findViewById(R.id.recoding_confirm_layout);

        layoutAudioControl = (RelativeLayout) view.findViewById(R.id.rlayout_comment_auido_control);

        changeToText = (ImageButton) view.findViewById(R.id.button_change_to_text);
        changeToAudio = (ImageButton) view.findViewById(R.id.button_comment_changeto_audio);
        changeToText.setOnClickListener(this);
        changeToAudio.setOnClickListener(this);
        textComment = (EditText) view.findViewById(R.id.edittext_comment_input);
        textComment.addTextChangedListener(mTextWatcher);
        sendText = (TextView) view.findViewById(R.id.button_comment_send_text);
        sendAudio = (TextView) view.findViewById(R.id.button_comment_send_audio);
        sendText.setOnClickListener(this);
        sendAudio.setOnClickListener(this);
        // Starts in the same dark, disabled-looking colour the text watcher uses for invalid
        // input.
        sendText.setTextColor(0xcc000000);

        recodingCancle = (TextView) view.findViewById(R.id.recoding_cancle);
        recodingCancle.setOnClickListener(this);


        micPhone = (ImageView) view.findViewById(R.id.recoding_micphone);
        micPhoneAmp = (ImageView) view.findViewById(R.id.recoding_micphone_amp);
        micPhoneAmp.setVisibility(GONE);
        micPhone.setOnClickListener(this);
        mRecordingPrompt = (TextView) view.findViewById(R.id.textview_comment_audio_prompt);
        mRecordingTimePrompt = (TextView) view.findViewById(R.id.textview_record_time);
        addView(view);

        mAudioDuration = (TextView) view.findViewById(R.id.audio_duration);
        mAudioDuration.setText("");
        mAudioPlayingAnimation = (ImageView) view.findViewById(R.id.audio_playing);
        ((AnimationDrawable) mAudioPlayingAnimation.getDrawable()).start();
        mAudioPlay = (ImageButton) view.findViewById(R.id.audio_play_button);
        mAudioPlay.setOnClickListener(this);
        // The Handler is created on the constructing thread, so amplitude messages are handled on
        // that thread's looper; the cast requires an Activity context.
        mHandler = new InputPanelHandler((Activity) context, this);
        initComponent();
        initStatus();
    }

    private enum InputStatus {TEXT, AUDIO_RECORDING, AUDIO_CONFIRM}

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Recomputes validity from the whole text on every edit: "   " disables the send button, "
        // hi" enables it and turns it white.
        @Override
        public void afterTextChanged(Editable s) {
            String editable = textComment.getText().toString();
            Boolean hasText = stringFilter(editable.toString());
            if (hasText) {
                mInputValidate = true;
                sendText.setEnabled(true);
                sendText.setTextColor(Color.WHITE);
            } else {
                mInputValidate = false;
                sendText.setEnabled(false);
                sendText.setTextColor(0xcc000000);
            }
        }
    };

    /**
     * The class matches any single non-whitespace character, so find() is true when the string has
     * at least one such character; for example "\t \n" gives false and "  a" gives true.
     */
    public static Boolean stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[\\S*]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return matcher.find() ? true : false;
    }

    public void initComponent() {
        mRecorder = new RecordHelper();
        mRecorder.setOnStateChangedListener(this);

    }

    /**
     * Puts the panel in text mode with a grey hint and the default recording prompt.
     */
    public void initStatus() {
        switchToText();
        setHint(mContext.getResources().getString(R.string.Article_comment_msg_text_hint));
        mRecordingPrompt.setText(mContext.getResources().getString(
                R.string.recording_press_to_comment));
    }

    @Override
    public void onClick(View view) {
        // Tapping the text area itself also switches to audio mode, the same as the dedicated
        // button.
        switch (view.getId()) {
            case R.id.rlayout_comment_text_send:
            case R.id.button_comment_changeto_audio:
                switchToAudio();
                break;
            case R.id.button_change_to_text:
                switchToText();
                break;

            case R.id.recoding_micphone:
            case R.id.rlayout_comment_auido_control:
                // One control toggles recording: stop if the recorder is recording, otherwise try
                // to start.
                if (mRecorder.state() == RecordHelper.RECORDING_STATE) {
                    stopRecording();
                } else {
                    startRecording();
                }

                break;

            case R.id.audio_play_button:
                mRecorder.startPlayback();
                break;
            case R.id.recoding_cancle:
                // Cancel discards the take and returns to the ready-to-record state.
                switchToRecording();
                break;
            case R.id.button_comment_send_audio:

                // Only acts once a take has been kept; the post id comes from mData, any mData
                // that is not a CommentEntity is cast to ArticleEntity, and voice replies always
                // pass a null reply id.
                if (mInputStatus == InputStatus.AUDIO_CONFIRM) {
                    if (mRecorder.sampleFile() == null) {
                        SnackbarUtil.showSnackbar((Activity) mContext,"录音文件不存在");
                    } else if (mListener != null) {
                        if (mData instanceof CommentEntity) {

                            mListener.onAudioSend(((CommentEntity) mData).getPostId(), mRecorder.sampleFile(), mRecorder.sampleLength()
                                    , null);
                        } else {
                            mListener.onAudioSend(((ArticleEntity) mData).getPostObjectId(), mRecorder.sampleFile(), mRecorder.sampleLength()
                                    , null);
                        }
                        // switchToText calls mRecorder.delete(), so the listener receives the file
                        // and its length before that call.
                        switchToText();

                    }
                }
                break;
            case R.id.button_comment_send_text:
                // Text is sent only in TEXT mode with valid input and a listener; a CommentEntity
                // also supplies its source object id as the reply target.
                if (mInputStatus == InputStatus.TEXT && mInputValidate && mListener != null) {
                    if (mData instanceof CommentEntity) {
                        mListener.onTextSend(((CommentEntity) mData).getPostId(), textComment.getText().toString(), ((CommentEntity) mData).getSourceObjectId());
                    } else {
                        mListener.onTextSend(((ArticleEntity) mData).getPostObjectId(), textComment.getText().toString(), null);
                    }
                    switchToText();

                }

                break;

            default:
                break;
        }
    }

    /**
     * Shows the kept take for review; a sample length of 3 is shown as "3秒".
     */
    public void switchToConfirm() {
        mInputStatus = InputStatus.AUDIO_CONFIRM;
        layoutRecodingConfirm.setVisibility(VISIBLE);
        layoutRecoding.setVisibility(GONE);
        if (mRecorder.sampleFile() != null) {
            String length = String.valueOf(mRecorder.sampleLength()) + "秒";
            mAudioDuration.setText(length);
        }
    }

    /**
     * Returns to ready-to-record: hides the keyboard, discards any sample, stops the level poller
     * and resets the mic image and prompt.
     */
    public void switchToRecording() {
        hideEdit();
        mInputStatus = InputStatus.AUDIO_RECORDING;
        layoutRecoding.setVisibility(VISIBLE);
        layoutRecodingConfirm.setVisibility(GONE);
        layoutAudioControl.setBackgroundResource(R.drawable.layout_comment_micphone_disable);
        mRecordingPrompt.setText(mContext.getResources().getString(
                R.string.recording_press_to_comment));
        micPhoneAmp.setVisibility(INVISIBLE);
        mRecorder.delete();
        stopThreadVoiceAmp();
        micPhone.setImageDrawable(mContext.getResources().getDrawable(R.drawable.speak2));
    }

    /**
     * Colours the whole hint grey before setting it on the input.
     */
    public void setHint(String str) {
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(ss, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textComment.setHint(ss);
    }

    /**
     * Must be an ArticleEntity or a CommentEntity; the send branches cast it to one of these.
     */
    public void setData(Object obj) {
        mData = obj;
    }

    /**
     * Leaves any audio state: clears the typed text, discards the recording and stops the poller.
     */
    public void switchToText() {
        mInputStatus = InputStatus.TEXT;
        layoutText.setVisibility(VISIBLE);
        layoutAudio.setVisibility(GONE);
        clearCommentInput();
        mRecorder.delete();
        stopThreadVoiceAmp();
        hideEdit();
    }

    /**
     * Shows the audio layout and enters the ready-to-record state.
     */
    public void switchToAudio() {
        layoutAudio.setVisibility(VISIBLE);
        layoutText.setVisibility(GONE);
        switchToRecording();
        hideEdit();
    }

    public void clearCommentInput() {
        textComment.setText("");
        textComment.clearFocus();
    }

    /**
     * Starts a fresh poller at 100 ms and shows the level image.
     */
    private void startThreadVoiceAmp() {
        if (updateVoiceThread != null) {
            updateVoiceThread = null;
        }
        updateVoiceThread = new UpdateVoiceAmpThread(100);
        updateVoiceThread.start();
        micPhoneAmp.setVisibility(VISIBLE);
    }

    /**
     * The flag is only read after the poller's current sleep ends, so the thread may run one more
     * cycle before exiting.
     */
    private void stopThreadVoiceAmp() {
        if (updateVoiceThread != null) {
            updateVoiceThread.stopFlag = true;
            updateVoiceThread = null;
        }
        micPhoneAmp.setVisibility(INVISIBLE);
    }

    @Override
    public void onStateChanged(int state) {
        // The playing animation runs only while the recorder reports PLAYING_STATE and is stopped
        // for every other state.
        if (state == RecordHelper.PLAYING_STATE) {
            ((AnimationDrawable) mAudioPlayingAnimation.getDrawable()).start();
        } else {
            ((AnimationDrawable) mAudioPlayingAnimation.getDrawable()).stop();
        }
    }

    @Override
    public void onError(int error) {

    }

    /**
     * Does nothing and returns true unless the recorder is idle; from idle it needs a listener, an
     * open network and the listener's consent from onRecordStart before recording to an .mp3 file.
     */
    public boolean startRecording() {
        if (mRecorder.state() == RecordHelper.IDLE_STATE) {
            if (mListener == null) {
                return false;
            } else if (!EnglishCornerApp.getInstance().isOpenNetwork()) {
                EnglishCornerApp.alertNetworkNotAvaliable(mContext);
                return false;
            }
            boolean record = mListener.onRecordStart();
            if (!record) {
                HLog.e(TAG, "录音终止,不满足录音条件");
                return false;
            } else {
                // Clears the recorder before starting a new take.
                mRecorder.clear();
                mRecorder.startRecording(android.media.MediaRecorder.OutputFormat.DEFAULT, ".mp3",
                        mContext);
                mRecordingPrompt.setText(mContext.getResources().getString(
                        R.string.recording_press_to_comment_stop));
                HLog.d(TAG, "录音开始");
                clickDownFlag = true;
                layoutAudioControl.setBackgroundResource(R.drawable.layout_comment_micphone);
                startThreadVoiceAmp();
            }
        }
        return true;
    }

    /**
     * Requires an open network even to stop; without a listener it returns false and leaves the
     * recorder running.
     */
    public boolean stopRecording() {
        if (!EnglishCornerApp.getInstance().isOpenNetwork()) {
            EnglishCornerApp.alertNetworkNotAvaliable(mContext);
            return false;
        } else {
            if (mListener != null) {
                stopThreadVoiceAmp();
                mRecorder.stop();
                HLog.d(TAG, "录音停止");
                mRecordingPrompt.setText(mContext.getResources().getString(
                        R.string.recording_press_to_comment));
                if (clickDownFlag) {
                    clickDownFlag = false;
                    // Takes shorter than one second are thrown away: a length of 0 deletes the
                    // sample and shows the too-short prompt, while 2 moves to confirmation.
                    if (mRecorder.sampleLength() < 1) {
                        mRecorder.delete();
                        switchToRecording();
                        mRecordingPrompt.setText(mContext.getResources().getString(
                                R.string.recording_to_short));
                    } else {
                        switchToConfirm();
                    }
                } else {
                    mRecorder.delete();
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Maps decibels to one of four images: below 5, 5 to 14, 15 to 24, and 25 or more (for example
     * 12 selects recording1); ignored outside AUDIO_RECORDING.
     */
    public void updateVoiceAmp(int amp) {

        if (mInputStatus == InputStatus.AUDIO_RECORDING) {
            if (amp < 5) {
                micPhoneAmp.setImageResource(R.drawable.recording);
            } else if (amp < 15 && amp >= 5) {
                micPhoneAmp.setImageResource(R.drawable.recording1);
            } else if (amp < 25 && amp >= 15) {
                micPhoneAmp.setImageResource(R.drawable.recording2);
            } else {
                micPhoneAmp.setImageResource(R.drawable.recording3);
            }
        }
    }

    /**
     * Meter poller. stopFlag is written from the UI thread, and the loop rechecks it only after
     * each sleep.
     */
    class UpdateVoiceAmpThread extends Thread {
        private int milliseconds;
        public volatile boolean stopFlag;

        public UpdateVoiceAmpThread(int interval) {
            stopFlag = false;
            milliseconds = interval;
        }

        @Override
        public void run() {
            // Sleeps first, then samples, so the first reading arrives about one interval after
            // start.
            while (!stopFlag) {
                try {
                    sleep(milliseconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reads the mode from this background thread; outside AUDIO_RECORDING the loop
                // keeps sleeping without sending.
                if (mInputStatus == InputStatus.AUDIO_RECORDING) {
                    Message ampMsg = new Message();
                    ampMsg.what = HANDLER_UPDATE_AUDIO_AMP;
                    int db = 0;
                    try {
                        // Decibels are 20·log10(amplitude): an amplitude of 1000 gives 60, and any
                        // amplitude of 1 or less leaves 0.
                        int amplitude = mRecorder.getMaxAmplitude();
                        if (amplitude > 1)
                            db = (int) (20 * Math.log10(amplitude));
                    } catch (Exception e) {
                        // Any recorder exception ends the poller thread without a message.
                        return;
                    }
                    HLog.d(TAG, "分贝" + db);
                    ampMsg.arg1 = db;
                    mHandler.sendMessage(ampMsg);
                }
            }
        }

    }

    /**
     * Holds the activity and panel weakly so queued amplitude messages do not keep them alive;
     * messages are dropped once the activity has been collected.
     */
    static class InputPanelHandler extends Handler {
        private WeakReference<Activity> mActivityReference;
        private WeakReference<InputPanel> mInputPanelReference;
        InputPanelHandler(Activity activity, InputPanel inputPanel) {
            mActivityReference = new WeakReference<Activity>(activity);
            mInputPanelReference = new WeakReference<InputPanel>(inputPanel);
        }

        @Override
        public void handleMessage(Message msg) {
            final  Activity activity = mActivityReference.get();
            final InputPanel inputPanel = mInputPanelReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_UPDATE_AUDIO_AMP:
                        int amp = msg.arg1;
                        inputPanel.updateVoiceAmp(amp);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Removes focus and closes the soft keyboard for the input's window.
     */
    public void hideEdit() {
        textComment.clearFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textComment.getWindowToken(), 0);
    }

    /**
     * Callbacks the panel uses to deliver comments; of the values it returns, the panel reads only
     * onRecordStart's, which can veto a recording.
     */
    public interface InputResultListener {
        public boolean onTextSend(String postId, String content,String replyUid);

        public boolean onAudioSend(String postId, File audioFile, int timeLength,String replyUid);

        public boolean onRecordStart();

        public boolean onRecordWorking();

        public void onRecordEnd();

        public void onRecordCancel();
    }

    /**
     * Needed before recording or sending; without it startRecording and stopRecording return false
     * and send clicks do nothing.
     */
    public void setInputResultListener(InputResultListener listener) {
        mListener = listener;
    }
}
