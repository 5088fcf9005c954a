/*
 * Holds one image's location, byte range, dimensions, size, category, file suffix and selection
 * state, with fluent setters that return the same object so calls can be chained. It moves between
 * screens as an Android Parcel, and the Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them. Equality and hashing cover every field, including the selection
 * flag and list position. Natural ordering groups records by category, then puts larger images
 * first.
 */
package com.selvator.zhaopianhuifu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvator.zhaopianhuifu.util.ImageSuffix;
import com.selvator.zhaopianhuifu.util.ImageType;

import java.io.Serializable;

public class ImageInfo implements Parcelable,Comparable<ImageInfo>,Serializable
{

	/**
	 * 在文本形式中保存这张图的完整路径
	 */
	private String  imgPath           ="";

	/**
	 * 头索引
	 */
	private long    headIndex;

	/**
	 * 尾索引
	 */
	private long    tailIndex;

	/**
	 * 图片宽度
	 */
	private long    imgWidth;

	/**
	 * 图片高度
	 */
	private long    imgHeight;

	/**
	 * 图片大小(byte)
	 */
	private long    imgSize;

	/**
	 * 图片大小（格式化ui）
	 */
	private String  imgSizeStr        ="";

	/**
	 * 图片分类
	 */
	private ImageType imageType          =ImageType.UNKNOW;

	/**
	 * 图片文件尾缀
	 */
	private ImageSuffix imageSuffix        =ImageSuffix.UNKNOWN;

	/**
	 * 是否被选择
	 */
	private boolean select;

	/**
	 * 在列表中的位置
	 */
	private int position;

	/**
	 * The preview screen checks this flag on its first record: when true it fills the pager, when
	 * false it closes at once. It defaults to false, so a record must have it set explicitly to be
	 * previewed.
	 */
	private boolean price=false;

	public boolean isPrice()
	{
		return price;
	}

	public ImageInfo setPrice(boolean price)
	{
		this.price=price;
		return this;
	}

	public ImageInfo()
	{
	}

	public String getImgPath()
	{
		return imgPath;
	}

	public ImageInfo setImgPath(String imgPath)
	{
		this.imgPath=imgPath;
		return this;
	}

	public long getHeadIndex()
	{
		return headIndex;
	}

	public ImageInfo setHeadIndex(long headIndex)
	{
		this.headIndex=headIndex;
		return this;
	}

	public long getTailIndex()
	{
		return tailIndex;
	}

	public ImageInfo setTailIndex(long tailIndex)
	{
		this.tailIndex=tailIndex;
		return this;
	}

	public long getImgWidth()
	{
		return imgWidth;
	}

	public ImageInfo setImgWidth(long imgWidth)
	{
		this.imgWidth=imgWidth;
		return this;
	}

	public long getImgHeight()
	{
		return imgHeight;
	}

	public ImageInfo setImgHeight(long imgHeight)
	{
		this.imgHeight=imgHeight;
		return this;
	}

	public ImageType getImageType()
	{
		return imageType;
	}

	public ImageInfo setImageType(ImageType imageType)
	{
		this.imageType=imageType;
		return this;
	}

	public long getImgSize()
	{
		return imgSize;
	}

	public ImageInfo setImgSize(long imgSize)
	{
		this.imgSize=imgSize;
		return this;
	}

	public String getImgSizeStr()
	{
		return imgSizeStr;
	}

	public ImageInfo setImgSizeStr(String imgSizeStr)
	{
		this.imgSizeStr=imgSizeStr;
		return this;
	}

	public boolean isSelect()
	{
		return select;
	}

	public ImageInfo setSelect(boolean select)
	{
		this.select=select;
		return this;
	}

	public ImageSuffix getImageSuffix()
	{
		return imageSuffix;
	}

	public ImageInfo setImageSuffix(ImageSuffix imageSuffix)
	{
		this.imageSuffix=imageSuffix;
		return this;
	}

	public int getPosition()
	{
		return position;
	}

	/**
	 * Unlike the other setters this returns void, so it cannot sit inside a chain of setter calls.
	 */
	public void setPosition(int position)
	{
		this.position=position;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest,int flags)
	{
		// The write order is a wire format: the Parcel constructor reads the same twelve values in
		// the same sequence, so adding or moving a field means changing both places together.
		dest.writeString(this.imgPath);
		dest.writeLong(this.headIndex);
		dest.writeLong(this.tailIndex);
		dest.writeLong(this.imgWidth);
		dest.writeLong(this.imgHeight);
		dest.writeLong(this.imgSize);
		dest.writeString(this.imgSizeStr);
		// Enums are written as their ordinal, with -1 standing for null. Reordering the constants
		// of ImageType or ImageSuffix changes what a stored number decodes to.
		dest.writeInt(this.imageType==null? -1:this.imageType.ordinal());
		dest.writeInt(this.imageSuffix==null? -1:this.imageSuffix.ordinal());
		dest.writeByte(this.select? (byte)1:(byte)0);
		dest.writeInt(this.position);
		dest.writeByte(price?(byte)1:(byte)0);
	}

	protected ImageInfo(Parcel in)
	{
		this.imgPath=in.readString();
		this.headIndex=in.readLong();
		this.tailIndex=in.readLong();
		this.imgWidth=in.readLong();
		this.imgHeight=in.readLong();
		this.imgSize=in.readLong();
		this.imgSizeStr=in.readString();
		int tmpImageType=in.readInt();
		// The ordinal indexes values(), so -1 restores null and 2 restores the third declared
		// constant. The booleans read below come back true for any nonzero byte.
		this.imageType=tmpImageType==-1? null:ImageType.values()[tmpImageType];
		int tmpImageSuffix=in.readInt();
		this.imageSuffix=tmpImageSuffix==-1? null:ImageSuffix.values()[tmpImageSuffix];
		this.select=in.readByte()!=0;
		this.position=in.readInt();
		this.price=in.readByte()!=0;
	}

	/**
	 * Android looks up this static field to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<ImageInfo> CREATOR=new Creator<ImageInfo>()
	{
		@Override
		public ImageInfo createFromParcel(Parcel source)
		{
			return new ImageInfo(source);
		}

		@Override
		public ImageInfo[] newArray(int size)
		{
			return new ImageInfo[size];
		}
	};

	@Override
	public int compareTo(ImageInfo o)
	{
		// Within the same category records sort by size, largest first: with this=500 and o=300
		// the result is 300-500=-200, so the 500-byte image comes first. Records of different
		// categories fall back to the enum's declaration order.
		if(this.getImageType()==o.getImageType())
		{
			return (int)(o.getImgSize()-this.getImgSize());
		}
		else
		{
			return this.getImageType().compareTo(o.getImageType());
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if(this==o) return true;
		if(o==null||getClass()!=o.getClass()) return false;

		ImageInfo imageInfo=(ImageInfo)o;

		// Every field takes part, including select and position, so toggling selection or moving
		// an item makes it unequal to an earlier copy. List lookups by equals depend on this.
		if(headIndex!=imageInfo.headIndex) return false;
		if(tailIndex!=imageInfo.tailIndex) return false;
		if(imgWidth!=imageInfo.imgWidth) return false;
		if(imgHeight!=imageInfo.imgHeight) return false;
		if(imgSize!=imageInfo.imgSize) return false;
		if(select!=imageInfo.select) return false;
		if(position!=imageInfo.position) return false;
		if(price!=imageInfo.price) return false;
		if(imgPath!=null? !imgPath.equals(imageInfo.imgPath):imageInfo.imgPath!=null) return false;
		if(imgSizeStr!=null? !imgSizeStr.equals(imageInfo.imgSizeStr):imageInfo.imgSizeStr!=null)
			return false;
		if(imageType!=imageInfo.imageType) return false;
		return imageSuffix==imageInfo.imageSuffix;

	}

	@Override
	public int hashCode()
	{
		// Mixes the same fields as equals, folding each long to an int by XOR of its high and low
		// 32 bits, so equal objects always hash alike.
		int result=imgPath!=null? imgPath.hashCode():0;
		result=31*result+(int)(headIndex^(headIndex>>>32));
		result=31*result+(int)(tailIndex^(tailIndex>>>32));
		result=31*result+(int)(imgWidth^(imgWidth>>>32));
		result=31*result+(int)(imgHeight^(imgHeight>>>32));
		result=31*result+(int)(imgSize^(imgSize>>>32));
		result=31*result+(imgSizeStr!=null? imgSizeStr.hashCode():0);
		result=31*result+(imageType!=null? imageType.hashCode():0);
		result=31*result+(imageSuffix!=null? imageSuffix.hashCode():0);
		result=31*result+(select? 1:0);
		result=31*result+position;
		result=31*result+(price? 1:0);
		return result;
	}

	@Override
	public String toString()
	{
		return "ImageInfo{"+
			   "imgPath='"+imgPath+'\''+
			   ", headIndex="+headIndex+
			   ", tailIndex="+tailIndex+
			   ", imgWidth="+imgWidth+
			   ", imgHeight="+imgHeight+
			   ", imgSize="+imgSize+
			   ", imgSizeStr='"+imgSizeStr+'\''+
			   ", imageType="+imageType+
			   ", imageSuffix="+imageSuffix+
			   ", select="+select+
			   ", position="+position+
			   ", price="+price+
			   '}';
	}
}
