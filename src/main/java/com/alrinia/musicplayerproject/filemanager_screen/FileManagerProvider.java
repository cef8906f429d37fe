/*
 * Fills the playback service engine's dynamic queue with the audio files of one folder, on a new
 * background thread. createDynamicQueue clears the engine's queue, path map and group map, keeps
 * each direct entry of the folder whose extension is flac, mp3, ogg, mpc or wav, maps it by
 * absolute path, sorts the kept entries by name, registers them as a group keyed by the folder
 * path, appends them to the queue and finally calls the callback. setPlaybackServiceReference has
 * to be called before createDynamicQueue, since the worker dereferences that reference.
 */
package com.alrinia.musicplayerproject.filemanager_screen;

import android.os.Handler;

import com.alrinia.musicplayerproject.services.DynamicQueuHolder;
import com.alrinia.musicplayerproject.services.PlaybackService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileManagerProvider 
{	
	//Это коллбэк, для сигнала, когда очередь 
	//готова
	public interface CreateDynamicQueueCallback
	{
		/**
		 * Called on the background thread that built the queue, so any view updates made in it
		 * must be posted to the UI thread.
		 */
		public void ready();
	}
	
	private Handler mUiHandler=new Handler();
	private com.alrinia.musicplayerproject.filemanager_screen.FileManagerActivity.FilemanagerAdapterRecyclerView filemanagerAdapterReference;
	private PlaybackService playbackServiceReference;
	
	public PlaybackService getPlaybackServiceReference() {
		return playbackServiceReference;
	}

	public void setPlaybackServiceReference(
			PlaybackService playbackServiceReference) {
		this.playbackServiceReference = playbackServiceReference;
	}
	
	public com.alrinia.musicplayerproject.filemanager_screen.FileManagerActivity.FilemanagerAdapterRecyclerView getFilemanagerAdapterReference() {
		return filemanagerAdapterReference;
	}

	public void setFilemanagerAdapterReference(
			com.alrinia.musicplayerproject.filemanager_screen.FileManagerActivity.FilemanagerAdapterRecyclerView filemanagerAdapterReference) {
		this.filemanagerAdapterReference = filemanagerAdapterReference;
	}



	public FileManagerProvider()
	{
		
	}
	
	public String getFileExtention(String fileName)
	{
		return fileName.substring(fileName.lastIndexOf(".") + 1);
	}
	
	public void createDynamicQueue(final String selectedDirectory, final CreateDynamicQueueCallback readyCallback)
	{
		Runnable runnable=new Runnable()
		{
			public void run()
			{	
				// All three collections are emptied first, so the result holds only the selected
				// folder's files.
				playbackServiceReference.mServiceEngine.mDynamicQueu.clear();
				playbackServiceReference.mServiceEngine.mDynamicQueuMap.clear();
				playbackServiceReference.mServiceEngine.mDynamicQueuMapInGroups.clear();
				
				ArrayList<DynamicQueuHolder> queu=new ArrayList<DynamicQueuHolder>();
				
				File musicFolder = new File(selectedDirectory);
				
		        String selectedDirectoryPath = selectedDirectory;
		        String fileExtention;
				
		        // Only direct children are read, with no recursion into subfolders; listFiles
		        // gives no set order, which is why the list is sorted afterwards.
		        for (File file : musicFolder.listFiles()) 
		 		{
		 			 fileExtention = getFileExtention(file.getAbsolutePath());
		 			 boolean checkResult = checkFileExtension(fileExtention);
		 			 if (checkResult)
		 			 {	
			 				DynamicQueuHolder mNewHolder=new DynamicQueuHolder();
	 	 						
			 				mNewHolder.mFilePath=file.getAbsolutePath();
			 				mNewHolder.mFileName=file.getName();
			 				mNewHolder.mDynamicQueuItemType=DynamicQueuHolder.DynamicQueuItemHolder_TYPE_LOCALFILE;
			 						
			 				queu.add(mNewHolder);
			 				// The map is keyed by absolute path and filled before sorting, since a
			 				// lookup by path does not depend on queue order.
			 				playbackServiceReference.mServiceEngine.mDynamicQueuMap.put(file.getAbsolutePath(), mNewHolder);
		 			  }
		 		}
		     
		     //Sorting
					
		     queu=sortDynamicQueu(queu);
		     
		     //добавим группу
		     playbackServiceReference.mServiceEngine.addDynamicQueuItemInGroup(selectedDirectoryPath, queu);
		     //добавим queu
		     playbackServiceReference.mServiceEngine.mDynamicQueu.addAll(queu);
		     
		     
		     
		     readyCallback.ready();
			}
		};
		
		Thread backShedulerThread=new Thread(runnable);
		backShedulerThread.start();
	}
	
	 public  ArrayList<DynamicQueuHolder> sortDynamicQueu(ArrayList<DynamicQueuHolder> createdQueu)
	 {
		 // Sorts the given list in place by String.compareTo on file names, which is
		 // case-sensitive: "B.mp3" comes before "a.mp3". The same list object is returned.
		 Collections.sort(createdQueu, new Comparator<DynamicQueuHolder>() 
	        {
				@Override
				public int compare(DynamicQueuHolder arg0, DynamicQueuHolder arg1) {
					//сравниваем файлы, а не обьекты в массиве
					return arg0.mFileName.compareTo(arg1.mFileName);
				}
			});
		 
		 return createdQueu;
	 }
	 
	 private boolean checkFileExtension(String fileExtension) {
			// Matches case-insensitively, so "MP3" passes; a file named without a dot yields its
			// whole name here and is rejected unless that name is itself one of the five.
			if (fileExtension.toLowerCase().equals("flac"))
				return true;
			else if (fileExtension.toLowerCase().equals("mp3"))
				return true;
			else if (fileExtension.toLowerCase().equals("ogg"))
				return true;
			else if (fileExtension.toLowerCase().equals("mpc"))
				return true;
			else if (fileExtension.toLowerCase().equals("wav"))
				return true;
			else return false;
	  }
}
