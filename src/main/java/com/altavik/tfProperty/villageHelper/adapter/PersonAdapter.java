/*
 * Shows a list of PictureBean pictures in a RecyclerView. Each cell loads a 480x800 "img" URL
 * built from the picture id and the application's current access token. The constructor takes the
 * CustomApplication from the context, and every view holder later uses it to size and space its
 * ImageView. Binding hands each URL to the shared ImageLoaderUtil with loading and failure
 * placeholders. Tapping a cell rebuilds the full URL list and opens ZoomViewPagerActivity at that
 * cell's position.
 */
package com.altavik.tfProperty.villageHelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.ZoomViewPagerActivity;
import com.altavik.tfProperty.common.bean.PictureBean;
import com.altavik.tfProperty.common.imageloader.ImageLoader;
import com.altavik.tfProperty.common.imageloader.ImageLoaderUtil;
import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/*
* 显示图片
* */
public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.MyViewHolder>{

    /**
     * Holds the full-size URLs handed to the zoom screen, one per picture in adapter order; every
     * tap rebuilds it.
     */
    ArrayList<String> list = new ArrayList<>();
    private ImageLoaderUtil imageLoaderUtil;
    private CustomApplication app;

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView image_item;

        public MyViewHolder(View view) {
            super(view);

            image_item = (ImageView) view.findViewById(R.id.image);
            // Reads the outer field app, so the adapter constructor must set it before
            // RecyclerView asks for any holder; the size and margin go to the application's layout
            // helpers as fractions (0.29 and 0.0213).
            app.setMLayoutParam(image_item,0.29f,0.29f);
            app.setMViewMargin(image_item,0.0213f,0,0,0);
            view.setTag(this);

        }
    }

    private Context context;
    private List<PictureBean> imageList;

    public PersonAdapter(Context context,List<PictureBean> imageList, ImageLoaderUtil imageLoaderUtil){
        this.context=context;
        this.imageList=imageList;
        this.imageLoaderUtil=imageLoaderUtil;
        // The cast throws ClassCastException unless the application object is a CustomApplication.
        app = (CustomApplication)context.getApplicationContext();
    }

    @Override
    public PersonAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new PersonAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_person_image, parent, false));

    }

    @Override
    public void onBindViewHolder(final PersonAdapter.MyViewHolder holder, final int position) {
        // The token is read on every bind, so cells bound after a token change use the new token;
        // position indexes imageList directly.
        String url = CommonUtils.changeHeaderUrl(imageList.get(position).getPicid(), app.getTokenBean().getAccessToken(),
                "img", "480", "800");
        Log.d("adapter_debug","picid = " + imageList.get(position).getPicid());
        ImageLoader imageLoader = new ImageLoader.Builder()
                .url(url)
                .imgView(holder.image_item)
                .placeHolder(R.mipmap.ic_loading)
                .errorHolder(R.mipmap.ic_load_fail)
                .build();
        imageLoaderUtil.loadImage(context, imageLoader);

        //跳转到大图查看
        holder.image_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ZoomViewPagerActivity.class);
                intent.putExtra("index", position);
                // Zoom indexes this list by adapter position, so it holds one entry per picture,
                // in order, bound or not.
                list.clear();
                // The token is read once before the loop, so every URL built for one tap shares
                // it, and each URL is built the same way as in onBindViewHolder.
                String token = app.getTokenBean().getAccessToken();
                for (PictureBean picture : imageList) {
                    list.add(CommonUtils.changeHeaderUrl(picture.getPicid(), token,
                            "img", "480", "800"));
                }
                intent.putStringArrayListExtra("imageUrls", list);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

}
