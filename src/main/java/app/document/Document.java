/*
 * Holds one record's scalar fields and a list of Image entries, and turns them to and from bytes
 * through the Readable hooks. reset sets the defaults, read fills every field from a ByteReader,
 * and write sends them to a DataWriter. read and write must walk the fields in the same order,
 * because nothing but position identifies a field in the byte stream.
 */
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
 * A field note (id, cache code and name, log type, time, note text, favourite and logged flags) plus
 * its embedded images, stored through Readable in a fixed field order.
 */
public class Document extends Readable
{
    // Propriétés

    private long id;
    private String gcCode;
    private String cacheName;
    private int logType;
    private long time;
    private String note;

    private boolean favorite;
    private boolean logged;
    /**
     * Created by reset and replaced by read; addImage and iterateImages work on this list itself,
     * not on a copy.
     */
    private List<Image> images;

    // Accesseurs

    public long getId( )
    {
        return this.id;
    }

    public void setId( final long id )
    {
        this.id = id;
    }

    public String getGcCode( )
    {
        return this.gcCode;
    }

    public void setGcCode( final String gcCode )
    {
        // Null becomes the empty string, so a value set here never reaches writeString as null;
        // the other string setters do the same.
        this.gcCode = gcCode == null ? "" : gcCode;
    }

    public String getCacheName( )
    {
        return this.cacheName;
    }

    public void setCacheName( final String cacheName )
    {
        this.cacheName = cacheName == null ? "" : cacheName;
    }

    public int getLogType( )
    {
        return this.logType;
    }

    public void setLogType( final int logType )
    {
        this.logType = logType;
    }

    public long getTime( )
    {
        return this.time;
    }

    public void setTime( final long time )
    {
        this.time = time;
    }

    public String getNote( )
    {
        return this.note;
    }

    public void setNote( final String note )
    {
        this.note = note == null ? "" : note;
    }

    public boolean isFavorite( )
    {
        return this.favorite;
    }

    public void setFavorite( final boolean favorite )
    {
        this.favorite = favorite;
    }

    public boolean isLogged( )
    {
        return this.logged;
    }

    public void setLogged( final boolean logged )
    {
        this.logged = logged;
    }

    public void addImage( final Image image )
    {
        // Null is rejected so that write never meets a null entry added through this method.
        if( image == null )
        {
            throw new IllegalArgumentException( "Image not valid" );
        }

        this.images.add( image );
    }

    public Iterator<Image> iterateImages( )
    {
        // Returns the iterator of the live list, so calling its remove deletes from this
        // document's images.
        return this.images.iterator( );
    }

    // Méthodes

    @Override
    protected int getVersion( )
    {
        return 0;
    }

    @Override
    public void reset( )
    {
        // The id stays -1 until one is set or read.
        this.id = -1;
        this.gcCode = "";
        this.cacheName = "";
        this.logType = 0;
        this.time = 0;
        this.note = "";
        this.favorite = false;
        this.logged = false;
        this.images = new ArrayList<Image>( );
    }

    /**
     * The version argument is never consulted, so this single layout is the only one read
     * understands.
     */
    @Override
    protected void read( final int version, final ByteReader reader )
        throws IOException
    {
        this.id = reader.readLong( );
        this.gcCode = reader.readString( );
        this.cacheName = reader.readString( );
        this.logType = reader.readInt( );
        this.time = reader.readLong( );
        this.note = reader.readString( );
        this.favorite = reader.readBoolean( );
        this.logged = reader.readBoolean( );
        // The list from readList replaces the one made by reset, so images added before reading
        // are dropped.
        this.images = reader.readList( Image.class );
    }

    @Override
    protected void write( final DataWriter writer )
        throws UnsupportedEncodingException
    {
        // Same order as read: a long, two strings, an int, a long, a string, two booleans, then
        // the image list; changing one side without the other misaligns every later field.
        writer.writeLong( this.id );
        writer.writeString( this.gcCode );
        writer.writeString( this.cacheName );
        writer.writeInt( this.logType );
        writer.writeLong( this.time );
        writer.writeString( this.note );
        writer.writeBoolean( this.favorite );
        writer.writeBoolean( this.logged );
        writer.writeList( this.images );
    }
}
