/*
 * Shows every stored photo and video path as a grid of square thumbnails. It copies the list from
 * MediaHelper and reverses it so the newest comes first, and an adapter hands each cell's path to
 * ImageLoader.
 */
package com.calrolia.binocularsspy45x.zoomcamera;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import helper.MediaHelper;
import imageloader.ImageLoader;

import java.util.Collections;
import java.util.List;

/**
 * The app's photos and videos as a grid of thumbnails, newest first.
 */
public class FutureAwayGallery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        List<String> paths = MediaHelper.getInstance().getPaths();
        // Reversing changes only this copy, because getPaths returns a new list; the helper itself
        // stays oldest first.
        Collections.reverse(paths);
        // Each cell is a third of the screen width; a 1080 px wide screen gives 360 x 360 cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = findViewById(R.id.gridGallery);
        // Resource id 0 is never inflated, because getView builds its own ImageView.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(parent.getContext());
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // A recycled cell still holds the earlier item's picture; clearing it keeps that
                // picture from showing until the loader fills the cell.
                image.setImageDrawable(null);
                ImageLoader.getInstance().displayImage(getItem(position), image);
                return image;
            }
        });
    }
}
