/*
 * Shows one file message in the chat as a card with a name, a size and a status line, and runs its
 * download through the controller from MQConfig.getController. bind stores the callback and the
 * message, then calls refreshView. refreshView reads filename, size and expire_at from the
 * message's JSON extra to build the status text, and marks the message as state 4 once its
 * deadline has passed. A tap on the card branches on the file state: 0 opens the local file, 2
 * starts a download, 3 falls back to 2 and taps again, and 4 goes to the callback. A press on the
 * progress bar cancels the download, deletes the local file and reports onFileRemoved.
 */
package com.meiqia.meiqiasdk.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meiqia.meiqiasdk.MQResource;
import com.meiqia.meiqiasdk.model.MQFileMessage;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQDateUtils;
import com.meiqia.meiqiasdk.util.MQFileUtils;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 聊天窗口的文件消息视图
 */
public class MQChatFileItem extends MQBaseCustomCompositeView implements View.OnTouchListener {

    /**
     * Set by bind. Every handler reads its state, URL and JSON extra, and onClick returns at once
     * while it is null.
     */
    MQFileMessage fileMessage;

    private View actionView;
    private CircularProgressBar progressBar;
    private TextView nameView;
    private TextView statusView;
    private View expireIcon;

    /**
     * Called without a null check in state 4 and on a progress-bar press, so bind must have
     * supplied a non-null callback.
     */
    FileItemCallback listener;
    /**
     * Set to false when a download starts from the card, and to true by startDownload.
     */
    boolean downloading;

    public MQChatFileItem(Context context) {
        super(context);
    }

    public MQChatFileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MQChatFileItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return MQResource.MQLayout.mq_item_chat_file;
    }


    @Override
    protected void findViews() {
        actionView = (View) findViewById(MQResource.MQId.file_container);
        progressBar = (CircularProgressBar) findViewById(MQResource.MQId.file_progressbar);
        nameView = (TextView) findViewById(MQResource.MQId.file_title_tv);
        statusView = (TextView) findViewById(MQResource.MQId.file_subtitle_tv);
        expireIcon = (View) findViewById(MQResource.MQId.file_expire_iv);
    }

    @Override
    protected void setListeners() {
        // The card and the expire icon share onClick. The progress bar uses onTouch, so a press on
        // it cancels at ACTION_DOWN without waiting for a full click.
        actionView.setOnClickListener(this);
        expireIcon.setOnClickListener(this);
        progressBar.setOnTouchListener(this);
    }

    @Override
    protected void init() {
    }


    public void bind(FileItemCallback listener, final MQFileMessage fileMessage){

        this.listener =listener;
        this.fileMessage = fileMessage;

        // refreshView zeroes and hides the progress bar before filling the texts, so a reused item
        // does not keep the previous message's progress.
        refreshView();
    }

    @Override
    public void onClick(View v) {
        if(fileMessage==null){
            return;
        }
        if(v.getId()==MQResource.MQId.file_expire_iv){
            // Replays the card's click, so taps on the icon go through the same state switch.
            actionView.performClick();

        }
        else if(v.getId()==MQResource.MQId.file_progressbar){

            startDownload();

        }else if(v.getId()==MQResource.MQId.file_container){

            switch (fileMessage.getFileState()){

                case 0:
                    // open the file
                    openFile();
                    break;
                case 2:

                    // go to download
                    downloading = false;
                    // Moving to state 1 before calling the controller makes later taps on the card
                    // fall to default while the download runs.
                    fileMessage.setFileState(1);
                    showDownloading();
                    // Progress and completion come back through a FileDownloadCallback that holds
                    // this view.
                    MQConfig.getController(getContext()).downloadFile(fileMessage, new FileDownloadCallback(this));
                    break;
                case 3:
                    // reset the state and download again
                    fileMessage.setFileState(2);
                    // With the state now 2, performClick re-enters onClick and takes the case 2
                    // path, which starts a fresh download.
                    actionView.performClick();
                    break;
                case 4:
                    // the file has expired
                    listener.onFileOpen(fileMessage);
                    break;
                default:
                    break;
            }
        }
    }

    private void openFile(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The MIME type comes from the extra's "type" key. A missing key or an unparsable extra
        // gives the empty string.
        String mime = getJsonString("type");

        File file = new File(MQFileUtils.getFilePath(fileMessage));
        intent.setDataAndType(Uri.fromFile(file), mime);//type 文件的真实类型
        // NEW_TASK lets startActivity work when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        }catch (Exception e){
            // Any failure, such as no app handling the type, shows the no_app_open_file toast
            // instead of throwing.
            Toast.makeText(getContext(), MQResource.MQString.no_app_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    // stops the running download and removes the partial file
    final void startDownload(){
        downloading = true;
        // State 2 returns the card to the download branch of onClick, so the next tap starts over.
        fileMessage.setFileState(2);
        MQConfig.getController(getContext()).cancelDownload(fileMessage.getUrl());
        MQFileUtils.deleteFile(MQFileUtils.getFilePath(fileMessage));
        // remove downloading
        listener.onFileRemoved();
    }


    public void setProgress(int progress) {
        this.progressBar.setProgress((float) progress);
    }

    public interface FileItemCallback {

        void onFileOpen(MQFileMessage fileMessage);

        void onFileFailed(MQFileMessage fileMessage, int reason, String msg);

        void onFileRemoved();
    }

    public void refreshView() {
        progressBar.setProgress(0.0F);
        progressBar.setVisibility(View.GONE);

        updateFileInfo();
    }

    public void showDownloaded() {

        // updateFileInfo runs first, so the status reads as downloaded when the file is on disk.
        // The progress is then set to 100 while the bar stays hidden.
        updateFileInfo();
        progressBar.setVisibility(View.GONE);
        setProgress(100);
        expireIcon.setVisibility(View.GONE);
    }


    public void hideProgress(){

        this.progressBar.setVisibility(View.GONE);
    }

    public void showDownloading() {
        // The status becomes the size text, which already ends in " · ", followed by the
        // downloading label.
        this.statusView.setText(String.format("%s%s", getSizeText(), getResources().getString(MQResource.MQString.file_downloading)));
        expireIcon.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void updateFileInfo() {
        nameView.setText(getJsonString("filename"));

        String head2="";
        // A file already on disk takes priority over the expiry check, so a downloaded file is
        // never shown as expired.
        if(MQFileUtils.isFileExist(MQFileUtils.getFilePath(fileMessage))){

            head2 = getResources().getString(MQResource.MQString.file_downloaded);
            expireIcon.setVisibility(View.GONE);

        }else {

            long expireTs = MQDateUtils.parseTime(getJsonString("expire_at"));
            long Δt = expireTs - System.currentTimeMillis();

            // A deadline at or before now sets state 4, so the next tap on the card goes to the
            // callback instead of downloading.
            if(Δt<=0){

                head2 = getResources().getString(MQResource.MQString.file_expired);
                expireIcon.setVisibility(View.GONE);
                fileMessage.setFileState(4);

            }else {

                // 3.6E06 is the number of milliseconds in an hour. For example, Δt = 5,400,000
                // gives 1.5, which "#.0" formats as "1.5", while 1,800,000 gives ".5" with no
                // leading zero.
                float hours = Δt/3.6E06F;

                DecimalFormat format = new DecimalFormat("#.0");
                String hour = format.format(hours);

                // The formatted hours fill the file_expire_time placeholder. The icon stays
                // visible while the file can still be downloaded.
                head2 = getContext().getString(MQResource.MQString.file_expire_time, hour);

                expireIcon.setVisibility(View.VISIBLE);
            }
        }

        // getSizeText ends with " · ", so the status reads size, separator, then the label chosen
        // above.
        String text = getSizeText() + head2;

        statusView.setText(text);

        this.progressBar.setVisibility(View.GONE);
    }

    private String getJsonString(String key){

        String value="";

        try {
            // Parses the extra again on each call. A malformed extra is caught and "" is returned,
            // which is also what optString gives for a missing key.
            JSONObject jsonObject = new JSONObject(fileMessage.getExtra());
            value = jsonObject.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    private String getSizeText(){

        // A missing or unreadable size falls back to 0, which formats as a zero-byte size.
        long sizeLong = getJsonLong("size");
        String size = Formatter.formatShortFileSize(getContext(), sizeLong);
        String cs = size + " · ";


        return cs;
    }

    private long getJsonLong(String key){

        long value=0;

        try {
            JSONObject jsonObject = new JSONObject(fileMessage.getExtra());
            // Uses the same parse-and-catch pattern as getJsonString, with 0 as the fallback.
            value = jsonObject.optLong(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){

            startDownload();
        }
        // Returning false leaves the event to the progress bar's own handling after the cancel.
        return false;
    }
}
