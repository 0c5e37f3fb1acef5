package app.document;

import app.serialization.Readable;
import app.bytes.ByteReader;
import app.bytes.DataWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A document's metadata plus its embedded images, stored through Readable in a fixed field order.
 */
public class Document extends Readable
{
    // Propriétés

    private long timestamp;
    private String title;
    private String author;
    private int pageCount;
    private long size;
    private String language;

    private boolean locked;     // Verrouillé
    private boolean favorite;
    private List<Image> images;

    // Accesseurs

    public long getTimestamp( )
    {
        return this.timestamp;
    }

    public void setTimestamp( final long timestamp )
    {
        this.timestamp = timestamp;
    }

    public String getTitle( )
    {
        return this.title;
    }

    public void setTitle( final String title )
    {
        // Null becomes an empty string, so these setters never leave a string field null.
        this.title = title == null ? "" : title;
    }

    public String getAuthor( )
    {
        return this.author;
    }

    public void setAuthor( final String author )
    {
        this.author = author == null ? "" : author;
    }

    public int getPageCount( )
    {
        return this.pageCount;
    }

    public void setPageCount( final int pageCount )
    {
        this.pageCount = pageCount;
    }

    public long getSize( )
    {
        return this.size;
    }

    public void setSize( final long size )
    {
        this.size = size;
    }

    public String getLanguage( )
    {
        return this.language;
    }

    public void setLanguage( final String language )
    {
        this.language = language == null ? "" : language;
    }

    public boolean isLocked( )
    {
        return this.locked;
    }

    public void setLocked( final boolean locked )
    {
        this.locked = locked;
    }

    public boolean isFavorite( )
    {
        return this.favorite;
    }

    public void setFavorite( final boolean favorite )
    {
        this.favorite = favorite;
    }

    public void addImage( final Image image )
    {
        // Null images are refused here, so this path never puts a null element into the list that
        // write hands to writeList.
        if( image == null )
        {
            throw new IllegalArgumentException( "Image not valid" );
        }

        this.images.add( image );
    }

    public Iterator<Image> iterateImages( )
    {
        // Iterates the live list, so remove() on this iterator changes the document.
        return this.images.iterator( );
    }

    // Méthodes

    @Override
    protected int getVersion( )
    {
        // Format version 0. read ignores the version it is given.
        return 0;
    }

    @Override
    public void reset( )
    {
        // The timestamp stays -1 until one is set or read.
        this.timestamp = -1;
        this.title = "";
        this.author = "";
        this.pageCount = 0;
        this.size = 0;
        this.language = "";
        this.locked = false;
        this.favorite = false;
        // Each reset makes a fresh list, so no images carry over from earlier contents.
        this.images = new ArrayList<Image>( );
    }

    @Override
    protected void read( final int version, final ByteReader reader )
        throws IOException
    {
        // Fields are read in exactly the order write emits them. Reordering either method alone
        // misreads every later field.
        this.timestamp = reader.readLong( );
        this.title = reader.readString( );
        this.author = reader.readString( );
        this.pageCount = reader.readInt( );
        this.size = reader.readLong( );
        this.language = reader.readString( );
        this.locked = reader.readBoolean( );
        this.favorite = reader.readBoolean( );
        this.images = (List<Image>) reader.readList( Image.class );
    }

    @Override
    protected void write( final DataWriter writer )
        throws UnsupportedEncodingException
    {
        writer.writeLong( this.timestamp );
        writer.writeString( this.title );
        writer.writeString( this.author );
        writer.writeInt( this.pageCount );
        writer.writeLong( this.size );
        writer.writeString( this.language );
        writer.writeBoolean( this.locked );
        writer.writeBoolean( this.favorite );
        writer.writeList( this.images );
    }
}
