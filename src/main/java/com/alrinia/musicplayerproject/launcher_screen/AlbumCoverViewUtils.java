/*
 * Finds a cover image for one track and delivers it to an ImageView and an optional callback. For
 * an existing local .mp3 file, setPlayerAlbumCover scans the track's folder tree for .jpg files on
 * a shared worker thread, reads the file's ID3 tags, and picks the embedded picture, else the
 * first .jpg found, else a bundled icon, optionally blurring it; for any other path it skips the
 * tags. Results reach the view and callback through a Handler created on the constructing thread,
 * which therefore needs a Looper. setUpViews, setCallback and useBlurImage should come before
 * setPlayerAlbumCover, because the worker reads those fields.
 */
package com.alrinia.musicplayerproject.launcher_screen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.misc.Tools;

import developer.alrinia.mp3tagger.Mp3Id3tagTagsFactory;
import developer.alrinia.mp3tagger.Mp3Id3tagTagsReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumCoverViewUtils 
{
	
	/**
	 * One worker thread shared by every instance, so setPlayerAlbumCover calls run one after
	 * another in submit order and a new instance per track leaves no thread behind.
	 */
	private static ExecutorService singleThreadExecutor=Executors.newSingleThreadExecutor();
	/**
	 * May stay null; every use checks it, and then only the callback receives the cover.
	 */
	private ImageView mPlayerAlbumCover;
	
	private static final float BITMAP_SCALE = 0.4f;
	/**
	 * ScriptIntrinsicBlur accepts radii above 0 up to 25, so 5 is in range.
	 */
	private static final float BLUR_RADIUS = 5f;
	
	private Context mContext;
	
	private String filePath;
	
	boolean useImageBlurring=false;
	
	Bitmap blurredBitmap=null;
	/**
	 * Written on the worker thread and read in the runnable posted to the UI thread; it holds the
	 * final scaled cover.
	 */
	private Bitmap playerAlbumCoverBitmap;
	
	private AlbumCoverViewUtilsCallback mCallback;
	private DominantColorCallback mDominantColorCallback;
	private Handler mUiHandler=new Handler();

	
	/**
	 * Every cover is scaled to exactly 400 by 400 whatever its shape, so an 800 by 600 picture is
	 * shrunk by 2 in width but only by 1.5 in height.
	 */
	private int BITMAP_HEIGHT=400;
	private int BITMAP_WIDTH=400;
	
	/**
	 * Filled by checkFolder in traversal order; only the first entry is ever decoded.
	 */
	ArrayList<File> imageFiles=new ArrayList<File>();
	//Preset for bitmap
	BitmapFactory.Options options = null;
	
	//Это коллбэк, для сигнала, когда обложка 
	//готова
	public interface AlbumCoverViewUtilsCallback
	{
		public void ready(Bitmap generatedBitmap);
	}
	
	public interface DominantColorCallback
	{
		public void ready(int dominantColor);
	}
	
	public AlbumCoverViewUtils(Context ctx,String filePath)
	{
		mContext=ctx;
		this.filePath=filePath;
	}
	
	public void setUpViews(ImageView playerAlbumCover)
	{
		mPlayerAlbumCover=playerAlbumCover;
		if (mPlayerAlbumCover==null) return;
		mPlayerAlbumCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(mContext);
		// 0 selects CENTER_CROP and 1 CENTER_INSIDE; 2, the missing-key value -1 and anything else
		// fall to FIT_CENTER.
		int savedValue=preferences.getInt("ALBUMCOVER_SCALETYPE", -1);
		switch (savedValue) 
		{
		case 0:
			mPlayerAlbumCover.setScaleType(ImageView.ScaleType.CENTER_CROP);	
			break;
			
		case 1:
			mPlayerAlbumCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);	
			break;
			
		case 2:
			mPlayerAlbumCover.setScaleType(ImageView.ScaleType.FIT_CENTER);	
			break;

		default:
			mPlayerAlbumCover.setScaleType(ImageView.ScaleType.FIT_CENTER);	
			break;
		}

	}
	
	public void setCallback(AlbumCoverViewUtilsCallback callback)
	{
		mCallback=callback;
	}
	
	public void setDominantColorCallback(DominantColorCallback callback)
	{
		mDominantColorCallback=callback;
	}
	
	public void useBlurImage(boolean image)
	{
		useImageBlurring=image;
	}
	
	public void setPlayerAlbumCover()
	{
		if (checkFileConditions())
		{
				singleThreadExecutor.submit(new Runnable() 
				{
					@Override
					public void run() 
					{
						
						// The folder is scanned before the tags are read so the fallbacks inside
						// the tag callback can consult imageFiles.
						checkForCoversInFileSystem();
						Mp3Id3tagTagsReader.getInstance().readTags(new File(filePath), true, new Mp3Id3tagTagsReader.ReadTagsCallback() 
						{
							@Override
							public void ready(Mp3Id3tagTagsFactory result) 
							{
								if (result.attached_picture!=null)
								{	
									// decodeByteArray yields null for data it cannot decode, which
									// sends control to the same fallbacks as a missing picture.
									playerAlbumCoverBitmap=createBitmapfromByteArray(result.attached_picture);
									
									if (playerAlbumCoverBitmap!=null)
									{
										setAlbumCoverFromFile(playerAlbumCoverBitmap);
									}
									else
									{
										// Exactly one of these two runs: the icon when no .jpg was
										// found, else the first .jpg.
										if (imageFiles.size()==0) setAlbumCoverFromOriginalIcon();
										if (imageFiles.size()!=0) setAlbumCoverFromFileCovers();
									}
								}
								else
								{
									if (imageFiles.size()==0) setAlbumCoverFromOriginalIcon();
									if (imageFiles.size()!=0) setAlbumCoverFromFileCovers();
								}
								
								//Create Blurred Bitmap, from whichever cover was found
								if (playerAlbumCoverBitmap!=null && useImageBlurring)
								{
									// The blur is sized to the view's current width and height,
									// read here on the worker thread.
									blurredBitmap=blur(playerAlbumCoverBitmap);
								}
								
								//returns callback to Graphic UI thread
								mUiHandler.post(new Runnable() 
								{
									@Override
									public void run() 
									{
										if (playerAlbumCoverBitmap!=null)
										{	
		
											if (mPlayerAlbumCover!=null)
											{	
												// The view shows the blurred copy while the callback
												// below still gets the unblurred cover.
												if (useImageBlurring)
												{
													mPlayerAlbumCover.setImageBitmap(blurredBitmap);
												}
												else
												{
													mPlayerAlbumCover.setImageBitmap(playerAlbumCoverBitmap);
												}
											}
											
											if (mCallback!=null)
											{
												mCallback.ready(playerAlbumCoverBitmap);
											}
											
											fadeInAndShowImage(mPlayerAlbumCover);
										}
										else
										{
											if (mPlayerAlbumCover!=null) mPlayerAlbumCover.setImageDrawable(null);
											if (mCallback!=null) mCallback.ready(null);
											
											fadeInAndShowImage(mPlayerAlbumCover);
										}
									}
								});
								
								getDominantColor(playerAlbumCoverBitmap);
							}
						});
					}
				});
		}
		else
		{
			singleThreadExecutor.submit(new Runnable() 
			{
				@Override
				public void run() 
				{
					// A path containing "http" anywhere, or an empty path, gets no folder scan and
					// ends with the bundled icon; other paths here, such as a missing file or a
					// non-mp3, still scan their folder for .jpg files.
					if (filePath.contains("http")|| filePath.equals(""))
					{
							imageFiles.clear();
							setAlbumCoverFromOriginalIcon();
					}
					else
					{
							checkForCoversInFileSystem();
					}
							
							if (imageFiles.size()==0) setAlbumCoverFromOriginalIcon();
							if (imageFiles.size()!=0) setAlbumCoverFromFileCovers();
							
							
						
					mUiHandler.post(new Runnable() 
							{
								@Override
								public void run() {
									
									if (playerAlbumCoverBitmap==null)
									{	
										if (mPlayerAlbumCover!=null) 
										{	
											mPlayerAlbumCover.setImageResource(0);
										}
										
										if (mCallback!=null) mCallback.ready(null);
										
										fadeInAndShowImage(mPlayerAlbumCover);
									}
									else
									{
										if (mPlayerAlbumCover!=null)
										{	
											mPlayerAlbumCover.setImageBitmap(playerAlbumCoverBitmap);
										}
										
										if (mCallback!=null) mCallback.ready(playerAlbumCoverBitmap);
										
										fadeInAndShowImage(mPlayerAlbumCover);
									}
								}
							});
				}
			});
		}
	}
	
	
	/**
	 * Scales the image to the view's size, blurs it with RenderScript at BLUR_RADIUS into a copy,
	 * and releases the RenderScript context; returns null when no view was set.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private Bitmap blur(Bitmap image) 
	{
		if (mPlayerAlbumCover==null) return null;
	    int width = mPlayerAlbumCover.getWidth();
	    int height = mPlayerAlbumCover.getHeight();

	    Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
	    Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

	    RenderScript rs = RenderScript.create(mContext);
	    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
	    Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
	    Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
	    theIntrinsic.setRadius(BLUR_RADIUS);
	    theIntrinsic.setInput(tmpIn);
	    theIntrinsic.forEach(tmpOut);
	    tmpOut.copyTo(outputBitmap);
	    rs.destroy();

	    return outputBitmap;
	}
	
	private void setAlbumCoverFromFile(Bitmap image)
	{
		playerAlbumCoverBitmap = Bitmap.createScaledBitmap(image, BITMAP_WIDTH, BITMAP_HEIGHT, true);
	}
	
	private void setAlbumCoverFromFileCovers()
	{
		if (options==null)
		{	
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig=Bitmap.Config.RGB_565;   
			options.inDither=true;
		}
		
	
		// listFiles gives no set order, so with several .jpg files which one becomes the cover is
		// not fixed.
		Bitmap normalizedImage=BitmapFactory.decodeFile(imageFiles.get(0).getPath(), options);
		// a jpg that does not decode gives way to the icon
		if (normalizedImage==null)
		{
			setAlbumCoverFromOriginalIcon();
			return;
		}
		playerAlbumCoverBitmap = Bitmap.createScaledBitmap(normalizedImage, BITMAP_WIDTH, BITMAP_HEIGHT, true);
		
	}
	
	private void setAlbumCoverFromOriginalIcon()
	{
		//get original icon
		if (options==null)
		{	
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig=Bitmap.Config.RGB_565;   
			options.inDither=true;
		}
		Bitmap normalizedImage=BitmapFactory.decodeResource(BaseActivity.getApplicationResources(), R.drawable.originalicon500,options);
		playerAlbumCoverBitmap = Bitmap.createScaledBitmap(normalizedImage, BITMAP_WIDTH, BITMAP_HEIGHT, true);
	}
	
	private void checkForCoversInFileSystem()
	{
		imageFiles.clear();
		// Scans the track's parent folder and, recursively, all its subfolders: for
		// /Music/Album/a.mp3 every .jpg under /Music/Album counts.
		checkFolder(new File(filePath).getParentFile());
	}
	
	private void checkFolder(File folder)
	{
		//missing or unreadable folder has no covers
		if (folder == null) return;
		File[] files = folder.listFiles();
		if (files == null) return;
		for (File file : files) 
	 		{
	 			if (file.isDirectory())
	 			{
	 				checkFolder(file);
	 			}
	 			else
	 			{
	 				// The extension match is case-sensitive, so cover.JPG is not collected, unlike
	 				// the lowercased mp3 check.
	 				if (getFileExtention(file.getName()).equals("jpg")) imageFiles.add(file);
	 			}
	 		}
	}
	
	private String getFileExtention(String fileName)
	{
		return fileName.substring(fileName.lastIndexOf(".") + 1);
	}

	
	private void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	        	DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	/**
	 * Decides whether tags are read: only a non-empty, existing local path ending in mp3 passes.
	 * The "http" test matches anywhere in the path, so a local /httpfiles/a.mp3 is treated like a
	 * stream. Lowercasing with Locale.ENGLISH keeps "MP3" matching regardless of the device
	 * locale.
	 */
	private boolean checkFileConditions()
	{
		if (filePath.equals("")) return false;
		if (filePath.contains("http")) return false;
		if (!new File(filePath).exists()) return false;
		//check for only mp3 extention
		if (!getFileExtention(filePath).toLowerCase(Locale.ENGLISH).equals("mp3")) return false;

		return true;
	}

	/**
	 * Options supplied here are used by every later decode, and the lazy RGB_565 setup is then
	 * skipped.
	 */
	public void setBitmapOptions(BitmapFactory.Options opt)
	{
		options=opt;
	}
	
	private void fadeInAndShowImage(ImageView image) 
	{ 
		Tools.fadeInAndShowImage(image);
	}

	private void getDominantColor(Bitmap bitmap)
	{
	}
	
	private Bitmap createBitmapfromByteArray(byte[] array)
	{
		Bitmap result=null;
		if (options==null) options=new BitmapFactory.Options();
		// Returns null when the bytes are not a decodable image.
		result= BitmapFactory.decodeByteArray(array, 0, array.length,options);
		return result;
	}

}
