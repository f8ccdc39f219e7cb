/*
 * Backs an AdapterView of picked photos, showing at most nine entries from a list of local paths.
 * In that list the string "add" marks the slot for adding a picture. Each row reuses a ViewHolder
 * stored as the row's tag. A row loads either the bundled add icon or the path converted by
 * changeSDCardPath, and only the list's last entry shows the edit marker.
 */
package com.altavik.tfProperty.villageHelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.imageloader.ImageLoader;
import com.altavik.tfProperty.common.imageloader.ImageLoaderUtil;
import com.altavik.tfProperty.util.CommonUtils;

import java.util.ArrayList;

//显示照片
public class PhotoBaseAdapter extends BaseAdapter {

    private  LayoutInflater mInflater;

    private ArrayList<String> mList = new ArrayList<String>();

    private Context mContext;

    public PhotoBaseAdapter(Context context,ArrayList<String> list){
        mInflater=LayoutInflater.from(context);

        mList=list;

        mContext=context;

    }

    @Override
    public int getCount() {
        // Caps the count at nine: a list of 12 entries shows positions 0 to 8, and a list of 4
        // shows all four.
        return mList.size()<=9?mList.size():9;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null for every position, so the data has to be read from the list passed to the
        // constructor.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView=mInflater.inflate(R.layout.item_add_picture, parent,false);
            holder=new ViewHolder(convertView);

        }else{
            // Recycled rows carry the holder that the ViewHolder constructor set as their tag.
            holder= (ViewHolder) convertView.getTag();

        }
        if(mList.get(position).equals("add")){
            ImageLoader imageLoader = new ImageLoader.Builder()
                    .resId(R.mipmap.insert_picture2)
                    .imgView(holder.picture)
                    .placeHolder(R.mipmap.ic_loading)
                    .errorHolder(R.mipmap.ic_load_fail)
                    .scaleType(0)
                    .build();
            ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
            imageLoaderUtil.loadImage(mContext, imageLoader);

        }else {
            ImageLoader imageLoader = new ImageLoader.Builder()
                    .url(CommonUtils.changeSDCardPath(mList.get(position)))
                    .imgView(holder.picture)
                    .placeHolder(R.mipmap.ic_loading)
                    .errorHolder(R.mipmap.ic_load_fail)
                    .scaleType(0)
                    .build();
            ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
            imageLoaderUtil.loadImage(mContext, imageLoader);
        }
        // This compares against the full list size, not the capped count: with 4 entries only
        // position 3 shows the marker, and with 12 entries position 11 is never drawn, so no row
        // shows it.
        if(position==mList.size()-1){
            holder.iv_edit.setVisibility(View.VISIBLE);
        }else{
            holder.iv_edit.setVisibility(View.GONE);
        }
        return convertView;
    }
}
