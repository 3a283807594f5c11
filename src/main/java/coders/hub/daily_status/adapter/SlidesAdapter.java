/*
 * Supplies ViewPager pages built from FeedItem slides. instantiateItem inflates a page, loads its
 * image with Picasso, adds the page to the container and returns the page view itself as the key,
 * which isViewFromObject and destroyItem both rely on. A tap goes through open, which chooses the
 * target screen from the slide's type string and starts it with a custom transition. For status
 * slides, statusIntent builds the extras.
 */
package coders.hub.daily_status.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.FeedItem;
import coders.hub.daily_status.model.Status;
import coders.hub.daily_status.ui.Activities.CategoryActivity;
import coders.hub.daily_status.ui.Activities.GifActivity;
import coders.hub.daily_status.ui.Activities.ImageActivity;
import coders.hub.daily_status.ui.Activities.QuoteActivity;
import coders.hub.daily_status.ui.Activities.VideoActivity;
import coders.hub.daily_status.ui.Activities.WebviewActivity;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of the home carousel, one per slide. A page shows the slide's image and title; a tap opens
 * what the slide points to: its status, its category, or its link.
 */
public class SlidesAdapter extends PagerAdapter {
    private Activity activity;
    private List<FeedItem> slides;

    public SlidesAdapter(Activity activity, List<FeedItem> slides) {
        this.activity = activity;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because the key that instantiateItem returns is the page
        // view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_slide_page, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view_item_slide);
        TextView titleView = (TextView) view.findViewById(R.id.text_view_item_slide_title);
        // Captured as final so the click listener opens this position's slide, even after other
        // pages have been created.
        final FeedItem slide = slides.get(position);
        titleView.setText(slide.getTitle());
        // The same placeholder is shown while the image loads and stays there if loading fails.
        Picasso.with(activity).load(slide.getImage()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(slide);
            }
        });
        // The pager expects instantiateItem to add the page itself. destroyItem undoes exactly
        // this addView.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void open(FeedItem slide) {
        Intent intent;
        // Calling equals on the constant keeps a null type from throwing. Such a slide reaches the
        // last branch, and the tap does nothing.
        if ("status".equals(slide.getType())) {
            intent = statusIntent(slide.getStatus());
        } else if ("category".equals(slide.getType())) {
            intent = new Intent(activity, CategoryActivity.class);
            // The id, title and image extras are all read from the embedded Category, so this
            // branch relies on getCategory() returning an object.
            intent.putExtra("id", slide.getCategory().getId());
            intent.putExtra("title", slide.getCategory().getTitle());
            intent.putExtra("image", slide.getCategory().getImage());
        } else if ("link".equals(slide.getType())) {
            intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra("url", slide.getUrl());
        } else {
            return;
        }
        activity.startActivity(intent);
        // Called right after startActivity so that the enter and exit animations apply to this
        // transition.
        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * The screen of the status's kind, with the same extras FeedAdapter sends.
     */
    private Intent statusIntent(Status status) {
        Class<?> screen;
        // The kind chooses the screen: "video", "image" and "gif" each have their own screen, and
        // any other value, null included, opens QuoteActivity.
        if ("video".equals(status.getKind())) screen = VideoActivity.class;
        else if ("image".equals(status.getKind())) screen = ImageActivity.class;
        else if ("gif".equals(status.getKind())) screen = GifActivity.class;
        else screen = QuoteActivity.class;
        Intent intent = new Intent(activity, screen);
        // Intent extras are looked up by key, so if a key is renamed here, a screen that reads the
        // old name no longer finds the value.
        intent.putExtra("id", status.getId());
        intent.putExtra("title", status.getTitle());
        intent.putExtra("kind", status.getKind());
        intent.putExtra("description", status.getDescription());
        intent.putExtra("review", status.isReview());
        // "comment" carries the boolean flag and "comments" the int count. The two keys differ by
        // one letter.
        intent.putExtra("comment", status.getComment());
        intent.putExtra("comments", status.getComments());
        intent.putExtra("downloads", status.getDownloads());
        intent.putExtra("views", status.getViews());
        intent.putExtra("font", status.getFont());
        intent.putExtra("user", status.getUser());
        intent.putExtra("userid", status.getUserid());
        intent.putExtra("userimage", status.getUserimage());
        intent.putExtra("thumbnail", status.getThumbnail());
        intent.putExtra("original", status.getOriginal());
        intent.putExtra("type", status.getType());
        intent.putExtra("extension", status.getExtension());
        intent.putExtra("color", status.getColor());
        intent.putExtra("created", status.getCreated());
        intent.putExtra("tags", status.getTags());
        intent.putExtra("like", status.getLike());
        intent.putExtra("love", status.getLove());
        intent.putExtra("woow", status.getWoow());
        intent.putExtra("angry", status.getAngry());
        intent.putExtra("sad", status.getSad());
        intent.putExtra("haha", status.getHaha());
        return intent;
    }
}
