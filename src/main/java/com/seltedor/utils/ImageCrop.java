/*
 * Lets the game pick an image from the gallery, or take one with the camera and pass it through
 * the system crop activity, then writes the result as a PNG and hands its path to a Lua function.
 * All state is static and shared between the call that starts an activity and onActivityResult,
 * which the host activity must forward its results to. init supplies the activity that launches
 * intents, and sendInformation supplies the context used for queries and the media-scanner
 * broadcast; both are needed before a pick. Camera flow: openCamera, PHOTOHRAPH result,
 * startPhotoZoom, PHOTORESOULT result, save. Gallery flow: openPhoto, PHOTOZOOM result, resolve
 * file path, decode, save.
 */
package com.seltedor.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ImageCrop {

    /**
     * Set by init; it starts the picker, camera and crop activities and opens the crop output
     * stream.
     */
    private static Activity activity;
    private static ImageCrop instance;
    public final static String IMAGE_UNSPECIFIED = "image/*";
    /**
     * saveImageToGallery writes to savePath/photoName, so this must be set first: "temp.jpg" after
     * openCamera, a millisecond timestamp plus ".png" after a gallery result or startPhotoZoom.
     */
    private static String photoName = "";
    private static String savePath = "";
    /**
     * First holds the camera output target from openCamera, then startPhotoZoom replaces it with
     * the crop output that the PHOTORESOULT branch decodes.
     */
    private static Uri imgUri;
    /**
     * Set only by sendInformation; getImagePath, getImagePathOverApi19 and saveImageToGallery
     * dereference it.
     */
    private static Context context;
    private static String TAG = "ImageCrop";
    /**
     * Lua function id; a value above 0 is invoked once after a successful save and then reset to
     * -1.
     */
    public static int callbackFunc = -1;

    /**
     * PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT are request codes given to startActivityForResult and
     * matched in onActivityResult; NONE is compared with the result code.
     */
    public final static int NONE = 0;//无结果
    public final static int PHOTOHRAPH = 1;//拍照
    public final static int PHOTOZOOM = 2; // 缩放
    public final static int PHOTORESOULT = 3;// 结果
    
    public void sendInformation(Context activity) {
    	context = activity;
    }
    
    /**
     * savePath gets its default only on the first call; openPhoto and openCamera overwrite it
     * later.
     */
    public static ImageCrop getInstance() {
    	if (null == instance) {
    		instance = new ImageCrop();
    		savePath = FileUtils.getExternalFilesDir();	
    	}
    	return instance;
    }

    /***
     * 初始化
     * @param act
     */
    public static void init(Cocos2dxActivity act){
        activity = act;
    }
    
    /**
     * 选择本地图片
     * @param callback
     * @param path  图片需要保存的路径
     */
    public static void openPhoto(int callback, String path){
        // A second pick before the first result arrives replaces this callback.
        callbackFunc = callback;
        savePath = path;
        Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
        // The PHOTOZOOM result saves the picked image without cropping.
        activity.startActivityForResult(intent, PHOTOZOOM);
    }

    /**
     * 拍照选择本地图片
     * @param callback
     * @param path 图片需要保存的路径
     */
    public static void openCamera(int callback, String path){
        callbackFunc = callback;
        savePath = path;
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A fixed name, so each capture overwrites the previous temp.jpg in that directory.
        photoName = "temp.jpg";

        // 指定照相保存路径（SDCard），photoName.jpg为照片名称，
        // 这个工作十分重要，如果不保存，照相结果会放入到data
        imgUri = Uri.fromFile(new File(savePath + "/" + photoName));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        // The PHOTOHRAPH branch ignores the result intent and reads the photo through imgUri.
        activity.startActivityForResult(intent, PHOTOHRAPH);
    }


    /**
     * 回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){

        // 0 is the platform's RESULT_CANCELED, so a cancelled activity ends here without calling
        // Lua and callbackFunc stays set.
        if (resultCode == NONE){
            return ;
        }

        if (requestCode == PHOTOHRAPH){
            if (null == imgUri) {
                Log.e(TAG, "PHOTOHRAPH imgUri is null");
                return ;
            }

            // Nothing is saved yet; the file that reaches Lua comes from the later PHOTORESOULT
            // result.
            startPhotoZoom(imgUri);
        }
        if (requestCode == PHOTOZOOM){  //本地选择图片
            if (null == data) {
                Log.e(TAG, "data is null");
                return ;
            }

            if (null == data.getData()) {
                Log.e(TAG, "data.getData() is null");
                return ;
            }

            // A fresh timestamp name keeps repeated picks from overwriting each other.
            photoName = System.currentTimeMillis() + ".png";
            String imgPath = "";
            // Before API 19 the returned URI is queried directly; from 19 on it may be a document
            // URI that getImagePathOverApi19 maps to a media or downloads row.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                imgPath = getImagePath(data.getData(), null);
            }else {
                imgPath = getImagePathOverApi19(data);
            }
            // An empty or null path gives a null bitmap, which ends the branch below.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            if (null == bitmap) {
                Log.e(TAG, "PHOTOZOOM bitmap is null");
                return ;
            }
            if(saveImageToGallery(bitmap) == 2 && callbackFunc > 0) {
            		String path = savePath + photoName;
                    // The id is cleared after one call so a later result cannot invoke it again.
                    ToolUtils.getInstance().runLuaFunc(callbackFunc, path);
                    callbackFunc = -1;
            }
        }
        if (requestCode == PHOTORESOULT){  //裁剪结果
            // The crop activity wrote its output to this URI through EXTRA_OUTPUT.
            Bitmap bitmap = decodeUriAsBitmap(imgUri);
            if (null == bitmap) {
                Log.e(TAG, "PHOTORESOULT bitmap is null");
                return ;
            }

            // The cropped bitmap is re-encoded as PNG into the same savePath/photoName file it was
            // read from.
            if(saveImageToGallery(bitmap) == 2 && callbackFunc > 0) {
                    ToolUtils.getInstance().runLuaFunc(callbackFunc, savePath + photoName);
                    callbackFunc = -1;
            }
        }
    }

    /**
     * 保存照片到本地图库
     * @param bmp
     * @return -1保存失败 2保存成功
     */
    public static int saveImageToGallery(Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(savePath);
        // Creates the target directory when missing; a mkdirs failure surfaces as
        // FileNotFoundException below.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(appDir, photoName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 80.
            bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
            // The media-scanner broadcast makes the file visible to gallery apps; 2 is returned
            // only after flush and broadcast succeed.
            fos.flush();
            // 最后通知图库更新
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
                    file.getPath()))));
            return 2;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // -1 on failure; both callers act only on 2.
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }finally {
            // A close failure is only logged and does not change the returned value.
            if (null != fos){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns "" when no branch matches, and null when getImagePath finds no row or DATA column.
     */
    public static String getImagePathOverApi19(Intent data) {
        Uri uri = data.getData();
        String imagePath = "";
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的uri,则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if (TextUtils.equals(uri.getAuthority(),
                    "com.android.providers.media.documents")) {
                // A media document id such as "image:42" yields "42", so the query on uri is
                // filtered by "_id=42".
                String id = docId.split(":")[1]; // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(uri, selection);
            } else if (TextUtils.equals(uri.getAuthority(),
                    "com.android.providers.downloads.documents")) {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的URI，通常就是普通的图片，直接通过The ContentResolver获取图片路径
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri,直接获取图片路径即可
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * Reads the DATA column from the first row the query returns; null when there is no row or no
     * such column.
     */
    public static String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (null == cursor) {
            return null;
        }
        // getColumnIndex gives -1 when the provider has no DATA column, leaving path null.
        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst() && index >= 0) {
            path = cursor.getString(index);
        }
        cursor.close();
        return path;
    }

    public static void startPhotoZoom(Uri uri) {

        // The crop gets a new timestamped output file; the URI argument, such as the camera's
        // temp.jpg, is only the crop input.
        photoName = System.currentTimeMillis() + ".png";
        imgUri = Uri.fromFile(new File(savePath, photoName));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "false");

        // With return-data false the result intent carries no bitmap, so the PHOTORESOULT branch
        // reads the file at imgUri.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

        activity.startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * 解码uri
     * @param uri
     * @return 解码后的位图，失败时为null
     */
    private static Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            // openInputStream throws FileNotFoundException when nothing exists at uri;
            // decodeStream returns null for undecodable data.
            bitmap = BitmapFactory.decodeStream(activity.getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
}
