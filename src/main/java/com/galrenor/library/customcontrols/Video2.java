/*
 * Type-2 video question control on VideoBase, themed with theme 2. Tapping the video area starts
 * recording. A recorded or restored file replaces the capture icon with a Glide thumbnail and
 * shows the delete icon, and a confirmed delete reverses that swap. setValues runs the same
 * thumbnail and delete-icon logic for saved media, so a restored answer looks the same as a new
 * recording.
 */
package com.galrenor.library.customcontrols;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galrenor.library.R;
import com.galrenor.library.constants.RequestListener;
import com.galrenor.library.customlistener.QuestionHolder;
import com.galrenor.library.manager.ThemeManager;
import com.galrenor.library.manager.daomodels.GalreNorTheme;
import com.galrenor.library.manager.daomodels.MediaTable;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.res.Labels;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SingleClickListener;

import java.io.File;

public class Video2  extends VideoBase implements RequestListener
{
    ImageView imgVideoCapture;
    ImageView imageViewThumbnail;

    ImageView imgPlay;

    ImageView imageViewDelete;

    /**
     * Passes false as isType1, selecting VideoBase's type-2 behaviour.
     */
    public Video2(QuestionHolder activity, QuestionTable model)
    {
        super(activity, model, false);
    }


    @Override
    protected void initView(Context context)
    {
        super.initView(context);
        imgVideoCapture = (ImageView) view.findViewById(R.id.btnTakeVideo);
        imageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewThumbnail);
        imgPlay = (ImageView) view.findViewById(R.id.btnPlayVideo);
        RelativeLayout relativeVideo = (RelativeLayout) view.findViewById(R.id.relativeVideo);
        // The delete icon is the view with id btnCancel.
        imageViewDelete = (ImageView) view.findViewById(R.id.btnCancel);

        GalreNorTheme theme2 = ThemeManager.getInstance().getTheme2();
        setRelativeViewTheme(relativeVideo, theme2.getBodyIconColor());

        imageViewDelete.setOnClickListener(new SingleClickListener()
        {
            public void performClick(View v)
            {
                activity.showAlertDialogWithYesNo(true, Labels.instance().getMediaAlertMessage(), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        try
                        {
                            // Reverses showThumbnail's swap: the thumbnail is hidden and the
                            // capture icon shown. The delete icon becomes INVISIBLE and keeps its
                            // layout space, while the play icon is GONE.
                            clear();
                            imageViewThumbnail.setVisibility(View.GONE);
                            imgVideoCapture.setVisibility(View.VISIBLE);
                            imageViewDelete.setVisibility(View.INVISIBLE);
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

        relativeVideo.setOnClickListener(new SingleClickListener()
        {
            @Override
            public void performClick(View v)
            {
                onVideoButtonClick(v);
                // The delete icon is hidden as recording starts and becomes visible again only
                // when onVideoRecordComplete reports a file.
                imageViewDelete.setVisibility(View.INVISIBLE);
            }
        });

        initViewCommon();
    }

    @Override
    void setValues(MediaTable media)
    {
        super.setValues(media);
        // The delete icon is visible only for media with a non-empty path. Null media passes null
        // to showThumbnail, which then shows the gray placeholder.
        imageViewDelete.setVisibility(media != null && GalreNorUtil.hasValue(media.getMediaPath()) ? View.VISIBLE : View.INVISIBLE);
        showThumbnail(media != null ? media.getMediaPath() : null);
    }

    @Override
    void onVideoRecordComplete(String filePath)
    {
        super.onVideoRecordComplete(filePath);

        showThumbnail(filePath);
        imgPlay.setVisibility(View.VISIBLE);

        // A missing btnCancel view is logged instead of failing; the thumbnail and play icon have
        // already been updated by this point.
        if(imageViewDelete!=null)
        {
            imageViewDelete.setVisibility(View.VISIBLE);
        }
        else
        {
            GalreNorUtil.logE("Video2 onVideoRecordComplete: btnCancel not found");
        }
    }

    /**
     * Does nothing if the capture icon is missing. A null path resets the capture icon to the gray
     * placeholder and leaves the thumbnail view untouched. A real path swaps the two views and
     * loads the file into the thumbnail with Glide, showing a preview at a tenth of the target
     * size first.
     */
    private void showThumbnail(String filePath)
    {
        if (imgVideoCapture != null)
        {
            if(filePath == null)
            {
                imgVideoCapture.setImageResource(R.drawable.ic_video_gray);
                return;
            }

            if(imageViewThumbnail != null)
            {
                imageViewThumbnail.setVisibility(View.VISIBLE);
                imgVideoCapture.setVisibility(View.GONE);
                Uri videoPath = Uri.fromFile(new File(filePath));
                Glide.with(getContext()).load(videoPath).thumbnail(0.1f).into(imageViewThumbnail);
            }
        }
    }
}
