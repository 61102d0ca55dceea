package zalbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class CzIniReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void skipsCommentsAndEmptyLinesAndSplitsTheRestOnCommas() throws Exception {
        File ini = tmp.newFile("product.ini");
        Files.write(ini.toPath(), "# books\nhz_2_w,30\n\n@ note\nhz_3_w,30\n".getBytes("UTF-8"));
        CzIniReader reader = new CzIniReader(ini.getPath());
        assertEquals(2, reader.propers.length);
        assertArrayEquals(new String[] {"hz_2_w", "30"}, reader.propers[0]);
        assertArrayEquals(new String[] {"hz_3_w", "30"}, reader.propers[1]);
    }
}
