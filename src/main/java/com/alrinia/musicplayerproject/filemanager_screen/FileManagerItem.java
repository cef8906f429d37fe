/*
 * Describes one entry of a file listing: its display icon, name, filesystem path, whether it is a
 * folder, and whether its checkbox starts ticked. Items compare and hash by sdPath alone, so two
 * entries with the same path count as one in sets and maps.
 */
package com.alrinia.musicplayerproject.filemanager_screen;

import developer.alrinia.mp3tagger.Mp3Id3tagTagsFactory;

public class FileManagerItem
{	
	public static final int FileManagerItemTypeDirectory=22222;
	public static final int FileManagerItemTypeFile=11111;
	public static final int FileManagerItemTypePARENTDirectory=33333;
	
	public int itemType=FileManagerItemTypeFile;
	public int itemIcon;//дескриптор для изображения из drawable
	public String itemFileName;//имя п. (директории или файла)
	public String sdPath;//путь в файловой системе
	public boolean isFolder;//определяет, что элемент является директорией
	private boolean isCheckedByDefault=false;
	private Mp3Id3tagTagsFactory mResultFactory;
	
	
	
	public FileManagerItem(int _itemIcon, String _itemFileName, String _sdPath, boolean _isFolder)
	{
		itemIcon = _itemIcon;
		itemFileName = _itemFileName;
		sdPath = _sdPath;
		isFolder = _isFolder;
	}
	
	public boolean isCheckedByDefault()
	{
		return isCheckedByDefault;
	}
	
	public void setCheckedByDefault(boolean state)
	{
		isCheckedByDefault=state;
	}

	 @Override 
	    public boolean equals(Object o) 
	    {
	    	FileManagerItem compare = (FileManagerItem)o;
	        return this.sdPath.equals(compare.sdPath);
	    }
	 
	 @Override
		public int hashCode() 
		{
		    return this.sdPath.hashCode();
		}
	 
	 public String getFileExtention(String fileName)
		{
			// Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole
			// name comes back, e.g. "track" gives "track".
			return fileName.substring(fileName.lastIndexOf(".") + 1);
		}
}
