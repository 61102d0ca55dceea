package zalbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksEveryEntryIncludingFolders() throws Exception {
        File zip = tmp.newFile("hz_2_w.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("word_2.ini"));
        out.write("大!1,1!da!da!da_py".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("pics/"));
        out.putNextEntry(new ZipEntry("pics/da.png"));
        out.write(new byte[2000]);
        out.close();

        File dest = tmp.newFolder("hz_2_w");
        ZipUtils.upZipFile(zip, dest.getPath() + "/");
        assertEquals("大!1,1!da!da!da_py", new String(Files.readAllBytes(new File(dest, "word_2.ini").toPath()), "UTF-8"));
        assertEquals(2000, new File(dest, "pics/da.png").length());
    }

    @Test
    public void entryLeadingOutOfTheFolderFailsAndWritesNothingThere() throws Exception {
        File zip = tmp.newFile("hz_3_w.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("../hz_2_w/word_2.ini"));
        out.write("x".getBytes("UTF-8"));
        out.close();

        File dest = tmp.newFolder("hz_3_w");
        try {
            ZipUtils.upZipFile(zip, dest.getPath() + "/");
            fail("unzipped outside its folder");
        } catch (IOException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "hz_2_w/word_2.ini").exists());
    }
}
