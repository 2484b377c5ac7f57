/*
 * Robolectric tests of the first-start data setup. One test launches the app twice: it checks the
 * unpacked categories, phrases and voice files, then checks that the second start skips unpacking.
 * The other runs the byte scrambling behind the bundled asset twice over random data.
 */
package com.elverix.nihongo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.elverix.nihongo.activity.MainActivity;
import com.elverix.nihongo.model.LocalizedLabel;
import com.elverix.nihongo.utils.AppDataDir;
import com.elverix.nihongo.utils.AppUtils;
import com.elverix.nihongo.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import app.data.CategoryDao;
import app.data.PhraseDao;

@RunWith(RobolectricTestRunner.class)
public class DataSetupTest {

    /** J1: the first start unpacks the bundled data, marks it ready and opens the main screen. */
    @Test
    public void firstStartUnpacksDataAndLaterStartsSkipIt() {
        Context app = RuntimeEnvironment.getApplication();
        // newProcess comes before PrefsHelper.getInstance, so the flag is read from a fresh
        // singleton, not one left by an earlier test.
        AppHost.newProcess();
        assertFalse(PrefsHelper.getInstance(app).isDataInited());

        Activity main = AppHost.launch();

        assertTrue(main instanceof MainActivity);
        assertTrue(PrefsHelper.getInstance(app).isDataInited());
        List<LocalizedLabel> categories = CategoryDao.getInstance(app).getAll();
        assertEquals(18, categories.size());
        assertEquals("Greetings", categories.get(0).getDefaultText());
        assertEquals(5, PhraseDao.getInstance(app).getByCategory(3).size());
        String voices = AppDataDir.getInstance(app).getVoicePath();
        // Each phrase's voice file is named by its romaji plus _f.ogg in the voice directory.
        assertTrue(new File(voices, PhraseDao.getInstance(app).getAll().get(0).getRomaji() + "_f.ogg").exists());

        // a later start finds the data ready and does not unpack it again
        File zip = new File(AppDataDir.getInstance(app).getDir(), "data.zip");
        assertTrue(zip.delete());
        // The Application is the same, so newProcess does nothing here and the singletons keep
        // their state from the first launch.
        assertTrue(AppHost.launch() instanceof MainActivity);
        assertFalse(zip.exists());
    }

    /** The asset rests on xorEncryptCopy being its own inverse across 1024-byte blocks. */
    @Test
    public void xorCopyRoundTripsAcrossBlocks() throws Exception {
        // 2500 bytes span three 1024-byte blocks, the last one partial (2048 to 2499).
        byte[] plain = new byte[2500];
        // A fixed seed keeps the data the same on every run.
        new Random(7).nextBytes(plain);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File once = new File(dir, "once"), twice = new File(dir, "twice");

        AppUtils.xorEncryptCopy(new ByteArrayInputStream(plain), once, "key");
        byte[] scrambled = Files.readAllBytes(once.toPath());
        AppUtils.xorEncryptCopy(new ByteArrayInputStream(scrambled), twice, "key");

        assertEquals(plain.length, scrambled.length);
        // Byte 1024 opens the second block, and 1024 mod 3 is 1, so a key running on would use 'e'
        // here; 'k' shows the key restarts at each block.
        assertEquals(plain[1024] ^ 'k', scrambled[1024]);
        assertArrayEquals(plain, Files.readAllBytes(twice.toPath()));
    }
}
