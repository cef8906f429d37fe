/*
 * Holds one queue entry: a file name and path, a type tag, extra data and an id string. Equality
 * and hashing both rest only on mFilePath, so two entries with the same path count as one item in
 * lists and hash-based collections.
 */
package com.alrinia.musicplayerproject.services;

public class DynamicQueuHolder
{

	public  static final int DynamicQueuItemHolder_TYPE_LOCALFILE=1;
	public  static final int DynamicQueuItemHolder_TYPE_RADIOSTATION=2;
	public  static final int DynamicQueuItemHolder_TYPE_VKONTAKTEFILE=3;

	/**
	 * Starts at -1, which matches none of the three type constants above, until a caller sets it.
	 */
	public int mDynamicQueuItemType=-1;
	public Object mExtraData;

	public String mFileName;
	public String mFilePath;
	public String vkontakteAudioId="";

	public DynamicQueuHolder(){
	}

    public DynamicQueuHolder(String fileName, String filePath)
    {
        mFileName = fileName;
        mFilePath = filePath;
    }


	@Override
	public boolean equals(Object obj)
	{
		if(this==obj)
			return true;
		if(obj==null)
			return false;
		if(!(obj instanceof DynamicQueuHolder))
			return false;

		DynamicQueuHolder other = (DynamicQueuHolder) obj;
		if(mFilePath.equals(other.mFilePath))
			return true;
		return false;

	}

	@Override
	public int hashCode()
	{
		// Hashes the same single field that equals compares, so equal entries always hash alike.
		return mFilePath.hashCode();
	}

}
