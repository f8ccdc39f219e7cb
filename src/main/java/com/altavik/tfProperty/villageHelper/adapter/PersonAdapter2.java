/*
 * Works like the other picture adapter, but its cells are smaller, and every 480x800 URL is built
 * once in the constructor from the access token current at that moment. Binding and tapping both
 * read that prebuilt list by adapter position, so a cell and the zoom screen get the same URL. A
 * tap passes the whole list and the tapped index to ZoomViewPagerActivity.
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
public class PersonAdapter2 extends RecyclerView.Adapter<PersonAdapter2.MyViewHolder>{

    /**
     * Holds one URL per picture, filled in the constructor and never rebuilt. The item count still
     * comes from imageList, so imageList must not grow after construction, or list.get(position)
     * runs past the end.
     */
    ArrayList<String> list = new ArrayList<>();
    private ImageLoaderUtil imageLoaderUtil;
    private CustomApplication app;
    private Context context;
    private List<PictureBean> imageList;

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView image_item;

        public MyViewHolder(View view) {
            super(view);

            image_item = (ImageView) view.findViewById(R.id.image);
            // Passes 0.2 instead of 0.29 to the size helper and adds two 0.01 margins besides the
            // 0.0213 one.
            app.setMLayoutParam(image_item, 0.2f, 0.2f);
            app.setMViewMargin(image_item, 0.0213f, 0.01f, 0.0f, 0.01f);
            view.setTag(this);

        }
    }


    public PersonAdapter2(Context context, List<PictureBean> imageList, ImageLoaderUtil imageLoaderUtil) {
        this.context = context;
        this.imageList = imageList;
        this.imageLoaderUtil = imageLoaderUtil;
        app = (CustomApplication) context.getApplicationContext();

        // For three pictures the loop adds three URLs at indexes 0 to 2, which match adapter
        // positions 0 to 2.
        String token = app.getTokenBean().getAccessToken();
        for (int i = 0; i < imageList.size(); i++) {
            list.add(CommonUtils.changeHeaderUrl(imageList.get(i).getPicid(), token,
                    "img", "480", "800"));
        }
    }

    @Override
    public PersonAdapter2.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new PersonAdapter2.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_person_image, parent, false));

    }

    @Override
    public void onBindViewHolder(final PersonAdapter2.MyViewHolder holder, final int position) {
        Log.d("adapter_debug", "PersonAdapter2, onBindViewHolder");

        ImageLoader imageLoader = new ImageLoader.Builder()
                .url(list.get(position))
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
                // Every tap passes the same list object; nothing here clears or refills it.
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
