/*
 * Feeds a ViewPager with pages that pair an image resource and a caption taken from the same index
 * of two parallel arrays. Each page view is inflated on demand, added to the container, and used
 * as its own page key, then removed when the pager discards it.
 */
package technology.dubaileading.maccesskiosk.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import technology.dubaileading.maccesskiosk.R;

/**
 * Pager adapter showing an image with a caption on each page.
 */
public class CustomAdapter extends PagerAdapter {

    private final Activity activity;
    private final Integer[] imagesArray;
    private final String[] namesArray;

    public CustomAdapter(Activity activity, Integer[] imagesArray, String[] namesArray) {
        this.activity = activity;
        this.imagesArray = imagesArray;
        this.namesArray = namesArray;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is added to the container by hand
        // below.
        View itemView = activity.getLayoutInflater().inflate(R.layout.image_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        imageView.setImageResource(imagesArray[position]);

        TextView textView = itemView.findViewById(R.id.textview);
        // The names array must be at least as long as the images array, since the page count comes
        // from the images.
        textView.setText(namesArray[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public int getCount() {
        return imagesArray.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

}
