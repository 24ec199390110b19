/*
 * Image helpers for the forum: a display file name for a Uri, the size of a picked image before
 * upload, and saving a remote image into the gallery. saveImageToAlbum downloads through Glide
 * and, in the listener, hands the file to insertImage. insertImage writes through MediaStore on
 * API 29+ and, below that, to a public Pictures file followed by a media scan.
 * getSaveImagePermissions follows the same split and asks for storage permissions only below API
 * 29.
 */
package sh.lilith.lilithforum.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import sh.lilith.lilithforum.common.upload.ImageUploadManager;
import sh.lilith.lilithpsp.common.Size;
import sh.lilith.lilithpsp.utils.BitmapUtils;

public class ImageUtil {

    public static String getFileName(Context context, Uri uri){
        String fileName = null;
        // A null Uri or one without a scheme has no name.
        if(uri == null || uri.getScheme() == null){
            return null;
        }
        // Content Uris are asked for their provider's display name. If that gives nothing, or the
        // scheme is another one, the last path segment is used: a path /a/b.jpg yields "b.jpg".
        if (uri.getScheme().equals("content")){
            Cursor cursor = context.getContentResolver().query(uri,null,null,null,null);
            try {
                if(cursor != null && cursor.moveToFirst()){
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        if(fileName == null){
            fileName = uri.getPath();
            if(fileName != null){
                int index = fileName.lastIndexOf('/');
                if(index != -1){
                    fileName = fileName.substring(index + 1);
                }
            }
        }
        return fileName;
    }

    public static Pair<Long, Size> getImageSize(Uri imgUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth and outHeight are filled without allocating
        // pixels.
        options.inJustDecodeBounds = true;

        try {
            // The image is copied to a temporary file so its byte length and bounds can be read,
            // and the copy is deleted right after decoding.
            String fileName = ImageUploadManager.getInstance().createTmpImageFile(imgUri);
            File imageFile = new File(fileName);
            long imgSize = imageFile.length();
            //开始解析文件
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            imageFile.delete();
            int imgHeight = options.outHeight;
            int imgWidth = options.outWidth;
            Size originImgSize = new Size(imgWidth, imgHeight);
            // Dimensions are scaled to fit MAX_UPLOADED_IMAGE_SIDE_LENGTH, while the byte size is
            // that of the unscaled copy.
            Size resultSize = BitmapUtils.getScaledSize(originImgSize, ImageUploadManager.MAX_UPLOADED_IMAGE_SIDE_LENGTH);
            return new Pair<>(imgSize, resultSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing source yields 0 bytes and 0x0 dimensions instead of an exception.
            return new Pair<>(0L, new Size(0, 0));
        }
    }

    /**
     * Returns true as soon as the download is queued; whether the image was actually stored is
     * decided inside the listener and does not reach the caller.
     */
    public static boolean saveImageToAlbum(Context context, String imgUrl) {
        Glide.with(context)
                .downloadOnly()
                .load(imgUrl)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // Returning false lets Glide pass the failure on to the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning true marks the resource as handled so Glide does not also
                        // notify the target; false lets it through.
                        return insertImage(context, resource, imgUrl);
                    }
                }).preload();
        return true;
    }

    public static String[] getSaveImagePermissions(){
        // From API 29 the MediaStore path in insertImage needs no storage permission, so nothing
        // is requested.
        if(Build.VERSION.SDK_INT >= 29){
            return new String[0];
        }else{
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    private static boolean insertImage(Context context, File resource, String imgUrl) {
        // The gallery name is the current time in milliseconds plus the url's suffix: 123 and a
        // url ending in photo.png give "123.png".
        String imageScreenshot = System.currentTimeMillis() + getSuffixName(imgUrl);
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                //高版本不能在外部直接插入图片 需要使用Uri来操作
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageScreenshot);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

                // RELATIVE_PATH是相对路径，Android10以上才行
                ContentResolver resolver = context.getContentResolver();
                // The row is created under DCIM and filled by streaming the downloaded file into
                // the returned Uri; a null Uri means the insert failed.
                Uri insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (insert == null) return false;
                try (OutputStream os = resolver.openOutputStream(insert);
                     // 得到流后写入内容
                     FileInputStream fis = new FileInputStream(resource)) {
                    FileUtils.copy(fis, os);
                }
            } else{
                //低版本用getExternalStoragePublicDirectory
                File sdcardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                //在图库目录中创建目标文件
                File forumDir = new File(sdcardDir, imageScreenshot);

                //复制文件
                copyFile(resource, forumDir);
                // copyFile swallows its own errors, so success is checked by the target existing
                // with the same length as the source.
                if (!forumDir.exists() || forumDir.length() != resource.length()) return false;

                //让Media Store识别图片
                MediaScannerConnection.scanFile(context, new String[]{forumDir.getAbsolutePath()},
                        null, (path, uri) -> Log.i("ExternalStorage", "Scanned = " + path + ", uri = " + uri));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getSuffixName(String url){
        try {
            //过滤掉url的特殊参数（可能会出现在图片名字中）
            Uri fileUri = Uri.parse(url);
            //获取url最后一个的"/"后的文件名
            String lastPathString = fileUri.getLastPathSegment();
            String suffixName = "";
            // Example: a url whose path ends in /img/pic.v2.png?w=1 has last segment "pic.v2.png"
            // (the query is not part of it), giving ".png"; a name without a dot yields just ".".
            if (lastPathString != null) {
                int suffixIndex = lastPathString.lastIndexOf('.');
                if (suffixIndex >= 0) {
                    suffixName = lastPathString.substring(suffixIndex + 1);
                }
            }
            return ("." + suffixName);
        } catch (Exception e) {
            e.printStackTrace();
            //如果异常则使用默认的格式
            return ".jpg";
        }
    }

    /**
     * Copies in 1024-byte chunks, creating the target first if it is missing; errors are printed
     * and swallowed, so callers must check the result themselves.
     */
    public static void copyFile(File oldFile, File newFile) {
        try {
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            try (InputStream fileInputStream = new FileInputStream(oldFile);
                 OutputStream fileOutputStream = new FileOutputStream(newFile)) {

                byte[] buffer = new byte[1024];

                int readLength = -1;
                //每次读取最多1024个字节到buffer中
                while ((readLength = fileInputStream.read(buffer)) > 0) {
                    //将buffer中的字节写入文件，只写0 - readLength的数据: 因为当剩余的部分数据长度小于1024时，也会拷贝到buffer中，数据长度就是readLength，如果不指定写入的长度，可能会出现末尾0的情况。
                    fileOutputStream.write(buffer, 0, readLength);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
