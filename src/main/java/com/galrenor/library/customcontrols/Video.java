/*
 * Type-1 video question control built on VideoBase. initView binds the capture area, the delete
 * icon and the play icon, and themes the capture area with theme 1. Tapping the capture area hands
 * off to VideoBase's recording flow. When onVideoRecordComplete reports a file, the thumbnail,
 * delete icon and play icon appear. A confirmed delete clears the answer and hides them again.
 */
package com.galrenor.library.customcontrols;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galrenor.library.R;
import com.galrenor.library.constants.RequestListener;
import com.galrenor.library.customlistener.QuestionHolder;
import com.galrenor.library.manager.ThemeManager;
import com.galrenor.library.manager.daomodels.GalreNorTheme;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.res.Labels;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SingleClickListener;

import java.io.File;

public class Video extends VideoBase implements RequestListener
{
    private ImageView imageViewDelete;

    private ImageView imgVideoCapture;
    ImageView imgPlay;
    Dialog videoPlayerdialog;

    /**
     * Passes true as isType1, so VideoBase runs its type-1 behaviour for this control.
     */
    public Video(QuestionHolder activity, QuestionTable model)
    {
        super(activity, model, true);
    }

    @Override
    protected void initView(Context context)
    {
        super.initView(context);

        RelativeLayout relativeCaptureVideo = (RelativeLayout) view.findViewById(R.id.relativeCaptureVideo);
        imgVideoCapture = (ImageView) view.findViewById(R.id.imgVideoCapture);
        imageViewDelete = (ImageView) view.findViewById(R.id.imageViewDelete);
        imgPlay = (ImageView) view.findViewById(R.id.imgPlay);

        GalreNorTheme theme1 = ThemeManager.getInstance().getTheme1();
        setRelativeViewTheme(relativeCaptureVideo, theme1.getBodyIconColor());

        relativeCaptureVideo.setOnClickListener(new SingleClickListener()
        {
            public void performClick(View v)
            {
                onVideoButtonClick(v);
            }
        });

        imageViewDelete.setOnClickListener(new SingleClickListener()
        {
            public void performClick(View v)
            {
                // Nothing changes until the user confirms. The clear and icon reset run only in
                // the confirm handler, and any exception there is logged and swallowed.
                activity.showAlertDialogWithYesNo(true, Labels.instance().getMediaAlertMessage(), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                        try
                        {
                            clear();
                            removeThumbnail(imgVideoCapture);
                            imageViewDelete.setVisibility(View.GONE);
                            imgPlay.setVisibility(View.GONE);
                        }
                        catch (Exception e)
                        {
                            GalreNorUtil.logE("", e);
                        }
                    }
                }, null);
            }
        });

        // Runs last, after every local view above has been bound and given its listeners.
        initViewCommon();
    }

    /**
     * VideoBase handles the new file first. After that, its thumbnail is shown along with the
     * delete and play icons.
     */
    @Override
    void onVideoRecordComplete(String filePath)
    {
        super.onVideoRecordComplete(filePath);
        setThumbnail(filePath, imgVideoCapture);
        imageViewDelete.setVisibility(View.VISIBLE);
        imgPlay.setVisibility(View.VISIBLE);
    }

    private void showPlayVideoDialog()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") final View view = layoutInflater.inflate(R.layout.dialog_play_audio, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(view);
        show(dialog);

        Button btnPlay = (Button) view.findViewById(R.id.btnPlayOfPlayer);
        Button btnClear = (Button) view.findViewById(R.id.btnClear);

        btnPlay.setBackground(GalreNorUtil.getDrawableFromColor("#cc0000", R.drawable.ic_play));
        btnClear.setBackground(GalreNorUtil.getDrawableFromColor("#cc0000", R.drawable.ic_clear));

        TextView btnPlayText = (TextView) view.findViewById(R.id.txtPlayOfPlayer);
        TextView btnClearText = (TextView) view.findViewById(R.id.txtClear);

        btnPlayText.setText(Labels.instance().getPlay());
        btnClearText.setText(Labels.instance().getClear());

        btnPlay.setOnClickListener(new SingleClickListener()
        {
            @Override
            public void performClick(View view)
            {
                dialog.dismiss();
                playVideo();
            }
        });
        btnClear.setOnClickListener(new SingleClickListener()
        {
            @Override
            public void performClick(View view)
            {
                clear();
                dialog.dismiss();
            }
        });
    }

    /**
     * A null image does nothing, and a null path shows the gray video placeholder. Otherwise Glide
     * loads the local file on the UI thread through baseActivity. thumbnail(0.1f) first shows a
     * preview at a tenth of the target size while the full frame loads.
     */
    public void setThumbnail(String filePath,final ImageView image)
    {
        if (image != null)
        {
            if(filePath == null)
            {
                image.setImageResource(R.drawable.ic_video_gray);
                return;
            }
            final Uri videoPath = Uri.fromFile(new File(filePath));
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getContext()).load(videoPath).thumbnail(0.1f).into(image);
                }
            });
        }
    }
}
