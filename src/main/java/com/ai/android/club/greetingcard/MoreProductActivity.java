/*
 * Lists two products, each with an image, a title and an introduction, in a full-screen landscape
 * list under an ad view, and closes on the back label. The texts are read from resources into
 * three parallel arrays in onCreate. The inner adapter reads those arrays by row position and
 * reuses row views through a holder tag.
 */
package com.ai.android.club.greetingcard;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.ai.android.club.greetingcard.ad.SimpleAdListener;

public class MoreProductActivity extends Activity
{
    /**
     * mResIds, mTitles and mDialogue must keep the same length, since getCount uses mTitles and
     * getView indexes all three by position.
     */
    private int[] mResIds = new int[2];	//图片资源，用于读取drawable目录下的图片
    private String[] mTitles = {"", ""}; //标题数组
    private String[] mDialogue = {"", ""}; //内容数组
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// 设置横屏
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //设置横屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // products texts
		mResIds[0] = R.drawable.more_jimi;
		mResIds[1] = R.drawable.more_cardbox;
        // toString drops any styling in the string resource.
        mTitles[0]=getText(R.string.more_jimi).toString();	
        mTitles[1]=getText(R.string.more_cardbox).toString();	
        mDialogue[0] = getText(R.string.more_jimi_introduce).toString();
        mDialogue[1] = getText(R.string.more_cardbox_introduce).toString();
        

        setContentView(R.layout.more_product_list);
		AdView adview =(AdView)findViewById(R.id.adview);
		adview.setAlwaysDrawnWithCacheEnabled(true);
		adview.setListener(new SimpleAdListener());

        
        ListView lv = (ListView) findViewById(R.id.more_listview);
        // The adapter is set after the arrays are filled, so every row it binds finds its text.
        lv.setAdapter(new SpeechListAdapter(this));//添加并且显示
        TextView tv=(TextView) findViewById(R.id.more_btn_no);
        tv.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				MoreProductActivity.this.finish();
			}
        });
        }

    private class SpeechListAdapter extends BaseAdapter
    {
    	private LayoutInflater mInflater;	
        
        public SpeechListAdapter(Context context){
			mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mTitles.length;	//返回数组的长度
        }

        /**
         * Returns the boxed position, not the product data.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        

        public View getView(int position, View convertView, ViewGroup parent)
        {
            SpeechView holder;
					
			// A null convertView means there is no recycled row: inflate one and keep its three
			// views in a holder tag, so later reuse skips the lookups.
			if (convertView == null)
            {
            	
				// Inflating with a null parent means the layout root's layout parameters are not
				// applied.
				convertView = mInflater.inflate(R.layout.more_product, null);	//装载布局
				
				holder = new SpeechView();
				holder.mImg = (ImageView)convertView.findViewById(R.id.more_product_img);			
				holder.mTitle=(TextView)convertView.findViewById(R.id.more_product_name);
				holder.mDialogue=(TextView)convertView.findViewById(R.id.more_product_dialogue);
		        
                convertView.setTag(holder);
            }
			else
            {
                holder = (SpeechView)convertView.getTag();
            }
            // All three views are set on every call, because a recycled row still shows the
            // product it held before.
            holder.mImg.setImageResource(mResIds[position]);	//显示图片
            holder.mTitle.setText(mTitles[position]);	//标题
            holder.mDialogue.setText(mDialogue[position]);
            return convertView;
        }
    }
    
    /**
     * Holder stored as a row's tag; there is one per inflated row.
     */
    private class SpeechView
    {        
        ImageView mImg;
        TextView mTitle;
        TextView mDialogue;
    }
}
