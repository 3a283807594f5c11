/*
 * Shows a list of UploadTask files as video or image cards and gives each card three actions:
 * save, share to one fixed app package, and share through a general send intent. Saving and most
 * sharing go through copyFile, which copies the item into saveFolder under external storage and
 * asks the media scanner to index the copy. Sharing then exposes that copy through a FileProvider
 * URI whose authority is the package name plus ".provider" and grants the receiver read access.
 * The image direct-share action differs because it shares the original file without copying. Every
 * click handler reads its item by the position captured at bind time.
 */
package coders.hub.daily_status.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;
import coders.hub.daily_status.R;
import coders.hub.daily_status.model.UploadTask;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.VideoInfo;

/**
 * Adapter with two row kinds, video (view type 0) and image (view type 1); the kind comes from
 * each item's getKind(). The list is held by reference, not copied, so changes to it show only
 * after a notify call.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by position in every bind and click handler, so its contents must match what
     * RecyclerView was last notified of.
     */
    private ArrayList<UploadTask> items;
    /**
     * Used as the Context for toasts, the content resolver, FileProvider, starting the share and
     * player activities, and sending media-scan broadcasts.
     */
    private Activity activity;
    /**
     * The slashes at both ends let it sit between the storage root and the file name; for a root
     * of /sdcard and a file clip.mp4, the copy goes to /sdcard/Daily Status/clip.mp4.
     */
    private String saveFolder = "/Daily Status/";
    public MediaAdapter(ArrayList<UploadTask> items, Activity activity) {
        this.items = items;
        // Logs each item's absolute path, so every item must already have a non-null file when the
        // adapter is built.
        for (int i = 0; i < this.items.size(); i++) {
            Log.v("ITEM_ADAPTER", items.get(i).getFile().getAbsolutePath());
        }
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds the save action for one file; the File is captured when the holder is bound, so the
     * handler saves that file even if the list changes afterwards.
     */
    public View.OnClickListener saveClickListener(File file) {

        return (new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                (new Runnable() {

                    @Override
                    public void run() {
                        // Any exception, not just IOException, ends in the error toast; an
                        // existing file of the same name is replaced because copyFile truncates
                        // the destination.
                        try {
                            copyFile(file, new File(Environment.getExternalStorageDirectory().toString() + saveFolder + file.getName()));
                            Toasty.success(activity, activity.getResources().getString(R.string.save_successful_message), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("RecyclerV", "onClick: Error:" + e.getMessage());
                            Toasty.error(activity, activity.getResources().getString(R.string.save_error_message), Toast.LENGTH_LONG).show();
                        }
                    }
                }).run();
            }
        });
    }

    /**
     * Content URIs, which every share here builds through FileProvider, take the resolver branch;
     * other schemes fall back to the file extension, and a URI with no scheme yields the wildcard
     * type.
     */
    public String getMimeType(Uri uri) {
        String mimeType;
        if (uri.getScheme() != null) {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                mimeType = activity.getApplicationContext().getContentResolver().getType(uri);
            } else {
                // The extension is lowercased before lookup, so a.JPG and a.jpg map alike;
                // MimeTypeMap returns null for an extension it does not know.
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        } else {
            mimeType = "*/*";
        }
        return mimeType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType gives the same kind RecyclerView used to choose this holder, so the cast
        // in each case matches the holder built in onCreateViewHolder.
        switch (getItemViewType(position)) {
            case 0:
                final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                Bitmap bmThumbnail;
                // The frame is decoded from the video file synchronously during bind;
                // createVideoThumbnail returns null when it cannot decode one, which leaves the
                // image view empty.
                bmThumbnail = ThumbnailUtils.createVideoThumbnail(items.get(position).getFile().getAbsolutePath(),
                        MediaStore.Video.Thumbnails.MINI_KIND);
                videoViewHolder.thumbnail.setImageBitmap(bmThumbnail);
                ((VideoViewHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Plays the original file in place, not a saved copy, with the top bar
                        // shown and portrait kept in full screen.
                        VideoInfo videoInfo = new VideoInfo(items.get(position).getFile().getAbsolutePath()).setShowTopBar(true);
                        videoInfo.setPortraitWhenFullScreen(true);
                        GiraffePlayer.play(activity, videoInfo);
                    }
                });
                ((VideoViewHolder) holder).downloadLayout.setOnClickListener(saveClickListener(items.get(position).getFile()));
                ((VideoViewHolder) holder).whatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Copies into the save folder first and then rebuilds the same
                            // destination path, so the shared URI points at the fresh copy rather
                            // than the source file.
                            copyFile(items.get(position).getFile(), new File(Environment.getExternalStorageDirectory().toString() + saveFolder + items.get(position).getFile().getName()));
                            File file = new File(Environment.getExternalStorageDirectory().toString() + saveFolder + items.get(position).getFile().getName());
                            // The authority must match a FileProvider declared with this
                            // package-name suffix, and the save folder must be one of its
                            // configured paths, or getUriForFile throws IllegalArgumentException.
                            Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                            final Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.download_more_from_link));
                            // Restricts the intent to one installed package; when that package is
                            // absent, startActivity throws ActivityNotFoundException and the
                            // not-installed toast is shown.
                            shareIntent.setPackage("com.whatsapp");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                            // For this content URI the type comes from the resolver, which asks
                            // FileProvider, and FileProvider derives it from the file extension.
                            shareIntent.setType(getMimeType(photoURI));
                            // Without this flag the receiving app could not open the FileProvider
                            // URI.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                activity.startActivity(shareIntent);
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toasty.error(activity.getApplicationContext(),
                                        activity.getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toasty.error(activity, activity.getResources().getString(R.string.save_error_message), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                ((VideoViewHolder) holder).shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same copy-then-share steps as the direct share, but no package is set,
                        // so any app that accepts the send can handle it; the no-handler toast
                        // still uses the not-installed message.
                        try {
                            copyFile(items.get(position).getFile(), new File(Environment.getExternalStorageDirectory().toString() + saveFolder + items.get(position).getFile().getName()));
                            File file = new File(Environment.getExternalStorageDirectory().toString() + saveFolder + items.get(position).getFile().getName());
                            Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                            final Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.download_more_from_link));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                            shareIntent.setType(getMimeType(photoURI));
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                activity.startActivity(shareIntent);
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toasty.error(activity.getApplicationContext(),
                                        activity.getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toasty.error(activity, activity.getResources().getString(R.string.save_error_message), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;

            case 1:
                final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // Picasso loads the original file asynchronously and shows the placeholder
                // drawable both while loading and on failure.
                Picasso.with(activity.getApplicationContext()).load(items.get(position).getFile()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageViewHolder.thumbnail);
                ((ImageViewHolder) holder).downloadLayout.setOnClickListener(saveClickListener(items.get(position).getFile()));
                imageViewHolder.whatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only logs whether the source file exists; sharing goes ahead either way.
                        Log.v("V", items.get(position).getFile().exists() ? "File Exist" : "Not File Exist");
                        final Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        // Unlike the other share actions, this one sends the original file without
                        // copying, so the file's own directory must be a FileProvider path; the
                        // URI is built twice, once for the type and once for the stream.
                        shareIntent.setType(getMimeType(FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", items.get(position).getFile())));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", items.get(position).getFile()));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.startActivity(shareIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toasty.error(activity.getApplicationContext(),
                                    activity.getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });
                imageViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Shares a saved copy through the general send intent, exactly as the
                            // video share action does.
                            copyFile(items.get(position).getFile(), new File(Environment.getExternalStorageDirectory().toString() + saveFolder + items.get(position).getFile().getName()));
                            File file = new File(Environment.getExternalStorageDirectory().toString() + saveFolder + items.get(position).getFile().getName());
                            Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                            final Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.download_more_from_link));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                            shareIntent.setType(getMimeType(photoURI));
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                activity.startActivity(shareIntent);
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toasty.error(activity.getApplicationContext(),
                                        activity.getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toasty.error(activity, activity.getResources().getString(R.string.save_error_message), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Copies sourceFile byte for byte into destFile, creating parent folders as needed, then
     * announces the new file to the media scanner in two ways. It throws IOException when opening,
     * transferring or closing fails, and each caller turns that into an error toast.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists()) {
            // mkdirs creates every missing level of the folder, so a first save works even when
            // the save folder does not exist yet.
            destFile.getParentFile().mkdirs();
        }
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;

        try {
            // FileOutputStream truncates an existing destination, so saving the same name again
            // replaces the earlier copy instead of appending to it.
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // transferFrom starts at offset 0 and asks for source.size() bytes; an empty source
            // transfers nothing and leaves an empty file.
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Closing each channel also closes its stream; if opening the source fails, both
            // channels are still null and nothing is closed.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        // Scans the copy so it appears in gallery apps; the completion callback is empty, so
        // nothing waits for the scan to finish.
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{destFile.getAbsolutePath()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
        Intent mediaScanIntent;
        // From API 19 the per-file scan broadcast is sent with a file URI; older releases get a
        // mounted broadcast whose URI is parsed from the raw path.
        if (Build.VERSION.SDK_INT >= 19) { //KITKAT
            mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(destFile));
        } else {
            mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse(destFile.getAbsolutePath()));
        }
        activity.sendBroadcast(mediaScanIntent);
    }

    @Override
    public int getItemViewType(int position) {
        // The kind is returned unchanged, so it must be 0 for video or 1 for image;
        // onCreateViewHolder builds no holder for any other value.
        return items.get(position).getKind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Each view type maps to its own layout and holder class, and that holder must be the
        // class onBindViewHolder casts to for the same type.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_whatsapp_video, null);
                viewHolder = new VideoViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_whatsapp_image, null);
                viewHolder = new ImageViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Holds the views of an image card; the three layouts are the save, general-share and
     * direct-share targets that onBindViewHolder wires.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        Button downloadButton;
        CardView cardView;
        private final LinearLayout shareLayout;
        private final LinearLayout downloadLayout;
        private final LinearLayout whatsappLayout;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageViewImageMedia);
            cardView = (CardView) itemView.findViewById(R.id.cardViewImageMedia);
            downloadButton = (Button) itemView.findViewById(R.id.buttonImageDownload);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_download_image);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_share_image);
            whatsappLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_whatsapp_image);
        }
    }

    /**
     * Has the same roles as ImageViewHolder for a video card; the thumbnail uses the same view id
     * as the image layout, while the other views have video-specific ids.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        Button downloadButton;
        CardView cardView;
        private final LinearLayout shareLayout;
        private final LinearLayout downloadLayout;
        private final LinearLayout whatsappLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageViewImageMedia);
            cardView = (CardView) itemView.findViewById(R.id.cardViewVideoMedia);
            downloadButton = (Button) itemView.findViewById(R.id.buttonVideoDownload);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_download_video);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_share_video);
            whatsappLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_whatsapp_video);
        }
    }
}
