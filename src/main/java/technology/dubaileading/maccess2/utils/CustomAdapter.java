/*
 * Supplies ViewPager pages from two parallel arrays. instantiateItem inflates image_item, sets the
 * image resource and the name at the position's index, adds the view to the container and returns
 * it as the page key; destroyItem removes that same view. The page count comes from imagesArray,
 * so namesArray must be at least as long, or instantiateItem throws
 * ArrayIndexOutOfBoundsException.
 */
package technology.dubaileading.maccess2.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import technology.dubaileading.maccesskiosk.R;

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
        View view = activity.getLayoutInflater().inflate(R.layout.image_item, container, false);

        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageResource(imagesArray[position]);

        TextView textview=view.findViewById(R.id.textview);
        textview.setText(namesArray[position]);

        container.addView(view);

        return view;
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

        // A page's key is its own view, so an identity comparison matches them.
        return view == object;

    }

}
