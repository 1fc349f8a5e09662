/*
 * Wraps file uploads and downloads for chat media. uploadMediaFile dispatches on type 1 (image), 2
 * (video) or 3 (audio). An image is compressed to a new path and uploaded; a video uploads a frame
 * thumbnail and the source file, then zips both results into one MediaInfo. Each successful upload
 * is saved with LocalCache. Audio and unknown types complete without emitting. Downloads choose a
 * directory and URL field by type and report through the caller's listener.
 */
package com.zennono.hula.core.tools;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import rx.Observable;

public class XLoadManager {

    /**
     * An unknown type returns an empty Observable, which only signals completion.
     */
    public static Observable<MediaInfo> uploadMediaFile(MediaInfo media) {
        if (media.getType() == 1) {
            return uploadImageFile(media);
        } else if (media.getType() == 2) {
            return uploadVideoFile(media);
        } else if (media.getType() == 3) {
            return uploadAudioFile(media);
        }
        return Observable.empty();
    }

    public static Observable<MediaInfo> uploadImageFile(MediaInfo media) {
        String sourceFile = media.getFile();
        // A missing source file also yields an empty Observable rather than an error, so
        // subscribers see completion with no item.
        if (StringUtils.isEmpty(sourceFile) || !FileUtils.exists(sourceFile)) {
            return Observable.empty();
        }

        // Observable.create defers all the work until subscription, and each new subscription
        // compresses and uploads again.
        return Observable.create(emitter -> {
            final String filePath = PathManager.getScaleImagePathName();
            // The returned array is read in onSuccess as the width at index 0 and the height at
            // index 1.
            int[] size = BitmapUtils.compressBitmap(sourceFile, filePath, 800, 800, 90);

            FileUploader loader = new FileUploader(2);
            loader.setUrl(Server.getFileLoadUrl());
            loader.setFilePath(filePath);
            loader.setListener(new SimpleFileLoaderListener() {
                @Override
                public void onSuccess(MFile file) {
                    LocalCache.save(file);

                    // A new MediaInfo is emitted instead of the input. Its url holds the server
                    // task id, and its file holds the local path of the uploaded copy.
                    MediaInfo media = new MediaInfo();
                    media.setType(1);
                    media.setUrl(file.getTaskId());
                    media.setFile(file.getFilePath());
                    media.setWidth(size[0]);
                    media.setHeight(size[1]);
                    emitter.onNext(media);
                    emitter.onCompleted();
                }

                @Override
                public void onFailed(int code) {
                    // Deletes the compressed copy before signalling the error, since it was
                    // created only for this upload.
                    FileUtils.tryDeleteFile(filePath);
                    emitter.onError(null);
                }
            });
            loader.start();
        });

    }

    public static Observable<MediaInfo> uploadVideoFile(MediaInfo media) {
        String sourceFile = media.getFile();
        if (StringUtils.isEmpty(sourceFile) || !FileUtils.exists(sourceFile)) {
            return Observable.empty();
        }

        Observable<MFile> ob1 = Observable.create(emitter -> {
            // Extracts a frame of the video, saves it as JPEG to a new scaled-image path and
            // uploads it as the thumbnail.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(sourceFile);
            Bitmap bitmap = mmr.getFrameAtTime();
            final String filePath = PathManager.getScaleImagePathName();
            BitmapUtils.saveImageJPG(filePath, bitmap);

            FileUploader loader = new FileUploader(2);
            loader.setUrl(Server.getFileLoadUrl());
            loader.setFilePath(filePath);
            loader.setListener(new SimpleFileLoaderListener() {
                @Override
                public void onSuccess(MFile file) {
                    LocalCache.save(file);

                    emitter.onNext(file);
                    emitter.onCompleted();
                }

                @Override
                public void onFailed(int code) {
                    FileUtils.tryDeleteFile(filePath);
                    emitter.onError(null);
                }
            });
            loader.start();
        });

        Observable<MFile> ob2 = Observable.create(emitter -> {
            FileUploader loader = new FileUploader(2);
            loader.setUrl(Server.getFileLoadUrl());
            // The source video is uploaded unchanged, and on failure nothing is deleted because
            // this is the caller's original file.
            loader.setFilePath(sourceFile);
            loader.setListener(new SimpleFileLoaderListener() {
                @Override
                public void onSuccess(MFile file) {
                    LocalCache.save(file);

                    emitter.onNext(file);
                    emitter.onCompleted();
                }

                @Override
                public void onFailed(int code) {
                    emitter.onError(null);
                }
            });
            loader.start();
        });

        // zip emits only after both uploads succeed, and an error from either fails the result.
        // The thumbnail's task id goes to url and the video's to source, while duration and size
        // are copied from the input.
        return Observable.zip(ob1, ob2, (i, v) -> {
            MediaInfo media1 = new MediaInfo();
            media1.setType(2);
            media1.setUrl(i.getTaskId());
            media1.setSource(v.getTaskId());
            media1.setDuration(media.getDuration());
            media1.setWidth(media.getWidth());
            media1.setHeight(media.getHeight());
            return media1;
        });
    }

    public static Observable<MediaInfo> uploadAudioFile(MediaInfo media) {
        return Observable.empty();
    }

    /**
     * The listener must be non-null. Failure code 12 is reported both for null media and for an
     * empty URL, which includes any type other than 1 or 2.
     */
    public static void downloadMediaFile(MediaInfo media, FileLoaderListener listener) {
        if (media == null) {
            listener.onFailed(12);
            return;
        }

        String fileUrl = null;
        String filePath = null;
        if (media.getType() == 1) {
            filePath = PathManager.getImageDownloadDir();
            fileUrl = media.getUrl();
        }
        else if (media.getType() == 2) {
            filePath = PathManager.getVideoDownloadDir();
            fileUrl = media.getSource();
        }

        if (StringUtils.isEmpty(fileUrl)) {
            listener.onFailed(12);
            return;
        }

        // The file name is taken from the URL; the downloader gets the show base URL, the relative
        // URL, the target directory and that name.
        String fileName = FileUtils.getFileFullName(fileUrl);
        FileDownloader loader = new FileDownloader(Server.getFileShowUrl(), fileUrl, filePath, fileName);
        loader.setListener(listener);
        loader.start();
    }
}
