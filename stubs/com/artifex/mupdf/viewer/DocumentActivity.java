// Stand-in for the MuPDF viewer (a renderer, not rebuilt): it counts the pages of the PDF file it is
// given and, when it closes, reports result code 2 with the page count and page 1 as the one shown.
package com.artifex.mupdf.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentActivity extends Activity {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private int countPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            byte[] pdf = Files.readAllBytes(new File(getIntent().getData().getPath()).toPath());
            Matcher matcher = PAGE.matcher(new String(pdf, StandardCharsets.ISO_8859_1));
            while (matcher.find()) {
                countPages++;
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void finish() {
        setResult(2, new Intent().putExtra("countPages", countPages).putExtra("currentPage", 1));
        super.finish();
    }
}
