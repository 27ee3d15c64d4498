/*
 * Checks that a silently handled exception ends up in a report file on disk even after the app's
 * whole directory has been wiped. The test confirms which application class is running and deletes
 * the directory tree recursively. It then hands ACRA an exception and polls the reports folder
 * until a matching file appears or ten seconds pass, then reads that file back.
 */
package com.pelnenor.ncheck_personal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelnenor.ncheck_personal.BiometricApplication;
import com.pelnenor.ncheck_personal.util.EnvironmentUtils;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Crash reports: the manifest's application hands CrashReporter to ACRA, so a report ACRA takes
 * lands as report_<date>.txt under the Reports folder, even on a fresh install where the app's
 * folder does not exist yet.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void reportLandsInReportsFolderOnFreshInstall() throws Exception {
        // Fails early if Robolectric did not build the app's own application class, since the
        // report path under test depends on it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BiometricApplication);
        File appDir = new File(EnvironmentUtils.NCHECK_PERSONAL_DIRECTORY);
        // Removing the whole directory makes the run start from a missing folder, so the report
        // writer must create it.
        deleteTree(appDir);

        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash for the report"));

        File[] reports = null;
        // The report is written off the test thread, so the loop polls every 50 ms for up to 10000
        // ms. listFiles returns null while the folder does not exist yet, which keeps the loop
        // going.
        long deadline = System.currentTimeMillis() + 10000;
        while ((reports == null || reports.length == 0) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            reports = new File(EnvironmentUtils.REPORTS_DIRECTORY_PATH).listFiles((dir, name) -> name.matches("report_.*\\.txt"));
        }
        assertNotNull(reports);
        // Exactly one file shows that the wipe cleared earlier reports and that the single
        // exception gave a single report.
        assertEquals(1, reports.length);
        String text = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(text.contains("STACK_TRACE: java.lang.IllegalStateException: crash for the report"));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Each file is deleted after its children, because File.delete fails on a non-empty
        // directory. Failed deletes are ignored.
        file.delete();
    }
}
