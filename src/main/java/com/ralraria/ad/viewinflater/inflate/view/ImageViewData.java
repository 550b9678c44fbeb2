/*
 * Turns an ImageView element into an HSImageView. The base class gets the first try at each
 * attribute; after it, scaleType is mapped to an ImageView.ScaleType and src is resolved to an
 * image. For src, findScreenSizeVariant looks for a copy of the file tagged with a screen size,
 * preferring the device's own size, then larger sizes, then smaller ones, and falls back to the
 * path as written. FileUtils then sorts the chosen path into an asset or a file, and the image
 * view loads it from that source. Unknown scaleType values and malformed paths raise
 * XmlFormatException.
 */
package com.ralraria.ad.viewinflater.inflate.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralraria.ad.viewinflater.inflate.FileUtils;
import com.ralraria.ad.viewinflater.inflate.XmlFormatException;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.libcommon.UI.HSImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ImageViewData extends ViewData {

    protected ImageViewData() {
        super(ViewType.ImageView);
    }

    private String findScreenSizeVariant(Context context, String workPath, String originalFilePath)
            throws FileUtils.FilePathFormatException {

        String fileName = new File(originalFilePath).getName();
        // The dot's index in the file name is shifted by the length of the directory part to give
        // its index in the full path: for "images/logo.png" that is 4 + 15 - 8 = 11. A name
        // without a dot has no extension.
        int indexOfExtension = fileName.lastIndexOf('.') < 0 ? -1
                : fileName.lastIndexOf('.') + originalFilePath.length() - fileName.length();
        // The test is > 0, not >= 0, so a path that begins with its only dot, such as ".png",
        // counts as having no extension. It stays whole as the prefix, which gives candidates like
        // ".png@normal".
        String extension = indexOfExtension > 0 ? originalFilePath.substring(indexOfExtension) : "";
        String prefix = indexOfExtension > 0 ?
                originalFilePath.substring(0, indexOfExtension) : originalFilePath;

        int screenLayout = context.getResources().getConfiguration().screenLayout;
        String deviceScreenSize;
        // Only the size bits of screenLayout are compared, and an undefined size falls to the
        // default branch as normal.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                deviceScreenSize = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                deviceScreenSize = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                deviceScreenSize = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                deviceScreenSize = "xlarge";
                break;
            default:
                deviceScreenSize = "normal";
                break;
        }

        List<String> possibleScreenSizes = Arrays.asList("small", "normal", "large", "xlarge");
        int index = possibleScreenSizes.indexOf(deviceScreenSize);

        // Device size first, then larger sizes, then smaller ones
        List<String> sizeArray = new ArrayList<>();
        sizeArray.add(deviceScreenSize);
        for (int i = index + 1; i < possibleScreenSizes.size(); ++i) {
            sizeArray.add(possibleScreenSizes.get(i));
        }
        for (int i = index - 1; i >= 0; --i) {
            sizeArray.add(possibleScreenSizes.get(i));
        }

        // Candidates look like "name@size.ext", with the original path as last resort
        List<String> filePathArray = new ArrayList<>();
        for (String size : sizeArray) {
            filePathArray.add(String.format("%s@%s%s", prefix, size, extension));
        }
        filePathArray.add(originalFilePath);

        for (String filePath : filePathArray) {
            try {
                // The stream is opened only to test that the candidate can be read, and it is
                // closed at once; any IOException moves on to the next candidate.
                FileUtils.open(context, workPath, filePath).close();
                return filePath;
            } catch (IOException e) {
                continue;
            }
        }

        // Reached only when even the path as written cannot be opened; the src handler then
        // receives null as the path.
        HSLog.d("HSViewParser", String.format("Decode image file (%s) failed.", originalFilePath));

        return null;
    }

    @Override
    protected View createView(Context context) {
        return new HSImageView(context);
    }

    /**
     * Returns true when the base class or this class consumed the attribute and false for any
     * other name. Because the base class is asked first, tag, layout and background always go to
     * the base handlers.
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected boolean inflateAttribute(View view, String name, String value)
            throws XmlFormatException {
        HSImageView imageView = (HSImageView) view;
        if (super.inflateAttribute(view, name, value)) {
            return true;
        } else if (TextUtils.equals(name, "scaleType")) {
            if (TextUtils.equals(value, "fitXY")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (TextUtils.equals(value, "matrix")) {
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
            } else if (TextUtils.equals(value, "fitStart")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else if (TextUtils.equals(value, "fitCenter")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else if (TextUtils.equals(value, "fitEnd")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_END);
            } else if (TextUtils.equals(value, "center")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            } else if (TextUtils.equals(value, "centerCrop")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (TextUtils.equals(value, "centerInside")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                // The check is case-sensitive, so any spelling other than the eight listed values
                // is rejected.
                throw XmlFormatException.invalidAttrValueException(viewType.getName(), name, value);
            }
            return true;
        } else if (TextUtils.equals(name, "src")) {
            try {
                // A FilePathFormatException from either call is reported against the value as
                // written, not against the chosen variant.
                String path = findScreenSizeVariant(view.getContext(), workPath, value);
                Pair<FileUtils.FilePathType, String> parseResult = FileUtils.parseFilePath(workPath, path);
                FileUtils.FilePathType filePathType = parseResult.first;
                String absolutePath = parseResult.second;
                switch (filePathType) {
                    case Asset:
                        imageView.loadAsset(absolutePath, false, -1, null);
                        break;
                    case File:
                        imageView.loadFile(absolutePath, false, -1, null);
                        break;
                }
                return true;
            } catch (FileUtils.FilePathFormatException e) {
                throw XmlFormatException.attrValueFilePathFormatException(viewType.getName(), name, value);
            }
        }
        return false;
    }
}
