// Part of the engine stand-ins (MrzReader, FaceFinder): runs a command-line program of Debian's on an image.
package com.cyvaren.kmc.ken.engines;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ImageCommand {
    private ImageCommand() {
    }

    /** Runs program on the bitmap, written to a temporary PNG that is its first argument, and answers what it prints. */
    static String output(Bitmap bitmap, String program, String... arguments) throws IOException, InterruptedException {
        File png = File.createTempFile(program, ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            List<String> command = new ArrayList<>(Arrays.asList(program, png.getPath()));
            command.addAll(Arrays.asList(arguments));
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
            process.waitFor();
            return output;
        } finally {
            png.delete();
        }
    }
}
