package com.ralraria.ad.viewinflater.inflate;

import android.content.Context;
import android.util.Pair;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static final String kFilePathPrefix_File = "file://";
    public static final String kFilePathPrefix_Asset = "asset://";

    public static String getAbsolutePath(String basePath, String filePath) {
        String absolutePath = filePath;
        if (filePath.startsWith(kFilePathPrefix_File)) {
            absolutePath = filePath.substring(kFilePathPrefix_File.length());
            if (absolutePath.startsWith("./") || absolutePath.startsWith("../")) {
                if (basePath != null) {
                    absolutePath = basePath + "/" + absolutePath;
                }
            }
        }
        return absolutePath;
    }

    public static InputStream open(Context context, String basePath, String filePath) throws FilePathFormatException, IOException {
        Pair<FilePathType, String> pair = parseFilePath(basePath, filePath);
        FilePathType filePathType = pair.first;
        String fileName = pair.second;

        InputStream in = null;
        // The caller owns the returned stream and must close it.
        switch (filePathType) {
            case File:
                in = new FileInputStream(fileName);
                break;
            case Asset:
                in = context.getAssets().open(fileName);
                break;
            default:
                throw new FilePathFormatException();
        }

        return in;
    }

    public static Pair<FilePathType, String> parseFilePath(String basePath, String filePath) throws FilePathFormatException {
        FilePathType filePathType;
        String fileName;
        if (filePath.startsWith(kFilePathPrefix_File)) {
            filePathType = FilePathType.File;
            fileName = getAbsolutePath(basePath, filePath);
        } else if (filePath.startsWith(kFilePathPrefix_Asset)) {
            filePathType = FilePathType.Asset;
            fileName = filePath.substring(kFilePathPrefix_Asset.length());
        } else {
            throw new FilePathFormatException();
        }

        return new Pair<FilePathType, String>(filePathType, fileName);
    }

    public enum FilePathType {
        File,
        Asset
    }

    public static class FilePathFormatException extends Exception {

    }
}
