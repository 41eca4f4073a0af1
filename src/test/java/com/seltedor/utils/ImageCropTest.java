/*
 * Tests ImageCrop's two image paths on a Robolectric Glzp activity, returning results with
 * ShadowActivity.receiveResult. A gallery pick is saved into a temporary folder and its path is
 * sent to Lua. A camera shot goes through a crop request before the same step. Each test starts
 * with an empty Cocos2dxLuaJavaBridge.CALLS and a fresh photos folder.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.seltedor.xmddzoppo.nearme.gamecenter.Glzp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageCropTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<Glzp> controller;
    private ShadowActivity glzp;
    private String savePath;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(Glzp.class).setup();
        glzp = shadowOf(controller.get());
        // savePath ends in a slash, so file names can be appended to it directly.
        savePath = folder.newFolder("photos").getPath() + "/";
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * Writes a real 4 by 4 PNG, so the file decodes as an image when ImageCrop reads it.
     */
    private static void writeImage(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Expects exactly one call for funcId followed by its release. The value must be a non-empty
     * .png file inside savePath, and that path is returned.
     */
    private String savedPathGivenToLua(int funcId) {
        String call = Cocos2dxLuaJavaBridge.CALLS.get(0);
        String path = call.substring(("call " + funcId + " ").length());
        assertEquals(Arrays.asList(call, "release " + funcId), Cocos2dxLuaJavaBridge.CALLS);
        assertTrue(path, path.startsWith(savePath) && path.endsWith(".png") && new File(path).length() > 0);
        return path;
    }

    @Test
    public void pickedPhotoIsSavedAndItsPathGivenToLua() throws Exception {
        ImageCrop.openPhoto(21, savePath);
        Intent pick = glzp.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled pick sends nothing to Lua.
        glzp.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());

        File picked = folder.newFile("picked.jpg");
        writeImage(picked);
        glzp.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        savedPathGivenToLua(21);

        // A picked uri that no provider answers is dropped without a crash.
        glzp.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));
    }

    @Test
    public void cameraPhotoGoesThroughCropToLua() throws Exception {
        ImageCrop.openCamera(22, savePath);
        ShadowActivity.IntentForResult camera = glzp.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(ImageCrop.PHOTOHRAPH, camera.requestCode);
        // The camera request is expected to leave temp.jpg in savePath, so the test writes it
        // there before returning the result.
        writeImage(new File(savePath, "temp.jpg"));

        // A camera result with null data is still accepted and leads straight to a crop request.
        glzp.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = glzp.getNextStartedActivityForResult();
        assertEquals(ImageCrop.PHOTORESOULT, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop step writes to the EXTRA_OUTPUT uri it was given, so the test fills that file
        // before answering.
        writeImage(new File(output.getPath()));

        glzp.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The path sent to Lua is the crop output itself.
        assertEquals(output.getPath(), savedPathGivenToLua(22));
    }
}
