package usertrigger;

import java.io.File;

/**
 * Checks the files of an ANC user trigger run before the native library gets them: the input
 * file must exist and be readable, the output file's folder must exist and be writable. Keeps the
 * input path that passed and the reason of the last failure.
 */
public final class AncUserTriggerUtil {
    public static String inputFile;
    public static String lastError = "";

    private AncUserTriggerUtil() {
    }

    public static boolean validate(String inputPath, String outputPath) {
        if (inputPath == null || !new File(inputPath).isFile() || !new File(inputPath).canRead()) {
            lastError = "input file not readable: " + inputPath;
            return false;
        }
        File outputDir = outputPath == null ? null : new File(outputPath).getAbsoluteFile().getParentFile();
        if (outputDir == null || !outputDir.isDirectory() || !outputDir.canWrite()) {
            lastError = "output folder not writable: " + outputPath;
            return false;
        }
        inputFile = inputPath;
        lastError = "";
        return true;
    }
}
