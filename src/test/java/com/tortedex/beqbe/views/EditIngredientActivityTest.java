/*
 * Robolectric tests of EditIngredientActivity, one per kind of ingredient, each built by open and
 * judged by the result Intent it sets. The tests pass type 1 for a photo, 2 for a video, 3 for
 * audio and 4 for text. Photo saves, video saves and the too-big check finish on a background
 * thread, so those tests poll with await. Text, audio and delete results are read right after the
 * click. press finds the video trimmer's buttons by their text, and wav writes a playable PCM file
 * for the audio test.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.CubeViewIng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

public class EditIngredientActivityTest extends AppTestBase {

    static Activity open(int type, String title, String content) {
        // Text-only form: no file, and not marked too long.
        return open(type, title, content, null, false);
    }

    /** The editor of one ingredient; a photo or audio file goes in filePath, a video in videoPath. */
    static Activity open(int type, String title, String content, String file, boolean tooLong) {
        CubeViewIng ing = new CubeViewIng();
        ing.type = type;
        ing.title = title;
        ing.content = content;
        // Both paths get the same file, so one helper serves photos, audio and videos alike.
        ing.filePath = file;
        ing.videoPath = file;
        Activity act = Robolectric.buildActivity(EditIngredientActivity.class,
                new Intent().putExtra("ingredient", ing).putExtra("video_is_too_long", tooLong)).setup().get();
        layout(act);
        return act;
    }

    static void layout(Activity act) {
        // An exact 1080 by 1920 pass gives every view a real size, which the trimmer and the audio
        // markers' touch handling need.
        act.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        act.getWindow().getDecorView().layout(0, 0, 1080, 1920);
    }

    /** Lets background work post back until the condition holds. */
    static void await(java.util.function.BooleanSupplier done) throws Exception {
        // Polls at most 200 times at 20 ms, about four seconds, idling the main looper each round
        // so results posted from background threads run. On timeout it just returns, and the
        // assertion after it fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** The trimmer's button with this text. */
    static void press(View v, String text) {
        // Walks the whole tree depth-first and clicks every Button whose label matches, not only
        // the first one.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) press(((ViewGroup) v).getChildAt(i), text);
        }
    }

    /** A mono 16-bit 8 kHz WAV of the given length. */
    static File wav(int seconds) throws Exception {
        // Two bytes per sample at 8000 samples a second: 2 seconds give 32000 data bytes, and with
        // the 44-byte header a 32044-byte file.
        int data = seconds * 8000 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // Standard RIFF header: chunk size 36 + data, then a 16-byte PCM fmt chunk (format 1, one
        // channel, 8000 Hz, 16000 bytes a second, block align 2, 16 bits), then the length of the
        // data chunk.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        // data / 2 samples fill the buffer exactly, and the sine keeps the audio from being
        // silent.
        for (int i = 0; i < data / 2; i++) b.putShort((short) (8000 * Math.sin(i / 10.0)));
        // Always the same name, so each call overwrites the previous file.
        File f = new File(app().getFilesDir(), "voz.wav");
        Files.write(f.toPath(), b.array());
        return f;
    }

    @Test
    public void editsAPhotoTitleAndTurnsIt() throws Exception {
        File photo = new File(app().getFilesDir(), "foto.jpg");
        try (java.io.OutputStream o = new java.io.FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        Activity act = open(1, "", null, photo.getPath(), false);
        CubeFragmentActivityTest.type(act, R.id.ingTitleEdit, "Plato");
        // Turning the 200 by 100 photo right must give a 100 by 200 bitmap.
        CubeFragmentActivityTest.click(act, R.id.rotateRight);
        CubeFragmentActivityTest.click(act, R.id.saveBtn);
        // The rotated photo is written off the main thread, so the result exists only once the
        // activity is finishing.
        await(act::isFinishing);
        Intent out = shadowOf(act).getResultIntent();
        assertEquals("Plato", out.getStringExtra("title"));
        Bitmap edited = BitmapFactory.decodeFile(out.getStringExtra("filePath"));
        assertEquals(100, edited.getWidth());
        assertEquals(200, edited.getHeight());
    }

    @Test
    public void editsAVideoTitleAndKeepsTheVideo() throws Exception {
        File clip = CubeFragmentActivityTest.video("corto.mp4", 5000, 10);
        Activity act = open(2, "Antes", null, clip.getPath(), false);
        idle();
        CubeFragmentActivityTest.type(act, R.id.ingTitleEdit, "Vídeo");
        // The video is saved through the trimmer's own Save button, found by its label.
        press(act.findViewById(R.id.timeLine), act.getString(R.string.save));
        await(act::isFinishing);
        Intent out = shadowOf(act).getResultIntent();
        assertEquals("Vídeo", out.getStringExtra("title"));
        // With no trimming, the saved file must match the original byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(out.getStringExtra("videoPath")).toPath())));
    }

    @Test
    public void aTooLongVideoCanNotBeLeftNorKeptOver20MB() throws Exception {
        File clip = CubeFragmentActivityTest.video("largo.mp4", 21 * 1024 * 1024, 30);
        // The last argument marks the video as too long, which blocks leaving without trimming.
        Activity act = open(2, "", null, clip.getPath(), true);
        idle();
        View trimmer = act.findViewById(R.id.timeLine);
        press(trimmer, act.getString(R.string.cancel));
        // Cancel is refused with a toast instead of closing the editor.
        assertEquals("The video is too long, it has to be 20 seconds max", ShadowToast.getTextOfLatestToast());
        press(trimmer, act.getString(R.string.back));
        assertFalse(act.isFinishing());
        // The file is 21 * 1024 * 1024 bytes, above the 20 MB limit, so the save ends in a toast
        // and the editor stays open.
        press(trimmer, act.getString(R.string.save));
        await(() -> "The video is too big, it has to be 20MB max".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The video is too big, it has to be 20MB max", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    @Test
    public void cutsTheEndOfAnAudio() throws Exception {
        File voice = wav(2);
        Activity act = open(3, "", null, voice.getPath(), false);
        TextView time = act.findViewById(R.id.textTime);
        // The time label fills once the audio has loaded, and only then do the markers have their
        // final size, hence the second layout.
        await(() -> time.getText().length() > 0);
        layout(act);
        View end = act.findViewById(R.id.endmarker);
        long t = SystemClock.uptimeMillis();
        // Dragging the end marker from x 1000 to x 500, about halfway across the 1080-pixel width,
        // moves the cut point back.
        end.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 10, 0));
        end.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 10, 0));
        end.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500, 10, 0));
        CubeFragmentActivityTest.type(act, R.id.ingTitleEdit, "Voz");
        // The audio save is checked at once, with no await.
        CubeFragmentActivityTest.click(act, R.id.saveBtn);
        Intent out = shadowOf(act).getResultIntent();
        assertEquals("Voz", out.getStringExtra("title"));
        long cut = new File(out.getStringExtra("filePath")).length();
        // The cut file must hold more than a bare header yet less than three quarters of the
        // original; for the 2-second file that is between 44 and 24033 bytes.
        assertTrue(cut + " of " + voice.length(), cut > 44 && cut < voice.length() * 3 / 4);
    }

    @Test
    public void editsATextIngredientAndIgnoresAnEmptyBody() {
        Activity act = open(4, "Antes", "viejo");
        CubeFragmentActivityTest.type(act, R.id.ingContentEdit, "");
        // An empty body blocks the save, so the activity stays open.
        CubeFragmentActivityTest.click(act, R.id.saveBtn);
        assertFalse(act.isFinishing());
        CubeFragmentActivityTest.type(act, R.id.ingTitleEdit, "Después");
        CubeFragmentActivityTest.type(act, R.id.ingContentEdit, "línea 1\nlínea 2");
        CubeFragmentActivityTest.click(act, R.id.saveBtn);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Intent out = shadowOf(act).getResultIntent();
        assertEquals("Después", out.getStringExtra("title"));
        // Line breaks in the body come back as <br> tags.
        assertEquals("línea 1<br>línea 2", out.getStringExtra("content"));
    }

    @Test
    public void deletesAnIngredient() {
        Activity act = open(4, "", "borrar");
        CubeFragmentActivityTest.click(act, R.id.delIngredient);
        // Deleting returns del_ing as true and closes the editor.
        assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("del_ing", false));
        assertTrue(act.isFinishing());
    }
}
