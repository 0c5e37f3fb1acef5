/*
 * Carries a start and end value, a MIME type, a caption and a raw byte payload, and serializes
 * them through the Readable hooks in that order. The payload is written as an int length followed
 * by the bytes, and a length of zero stands for no payload. On reading, a positive length is
 * fetched in bounded chunks through readData.
 */
package app.document;

import app.serialization.Readable;
import app.bytes.ByteReader;
import app.bytes.DataWriter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class Image extends Readable
{
    // Propriétés

    private long start;
    private long end;
    private String mimeType;
    private String caption;
    private byte[] data;

    // Accesseurs

    public long getStart( )
    {
        return this.start;
    }

    public void setStart( final long start )
    {
        this.start = start;
    }

    public long getEnd( )
    {
        return this.end;
    }

    public void setEnd( final long end )
    {
        this.end = end;
    }

    public String getMimeType( )
    {
        return this.mimeType;
    }

    public void setMimeType( final String mimeType )
    {
        this.mimeType = mimeType == null ? "" : mimeType;
    }

    public String getCaption( )
    {
        return this.caption;
    }

    public void setCaption( final String caption )
    {
        this.caption = caption == null ? "" : caption;
    }

    public byte[] getData( )
    {
        return this.data;
    }

    public void setData( final byte[] data )
    {
        this.data = data;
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
        // Start and end begin at -1 and data at null, and data stays null when read later finds a
        // zero length.
        this.start = -1;
        this.end = -1;
        this.mimeType = "";
        this.caption = "";
        this.data = null;
    }

    @Override
    protected void read( final int version, final ByteReader reader )
        throws UnsupportedEncodingException
    {
        this.start = reader.readLong( );
        this.end = reader.readLong( );
        this.mimeType = reader.readString( );
        this.caption = reader.readString( );
        final int dataLength = reader.readInt( );

        // A length of zero or less skips the payload, so data keeps its current value; an empty
        // array that was written out therefore comes back as whatever data held before.
        if( dataLength > 0 )
        {
            this.data = readData( reader, dataLength );
        }
    }

    private static byte[] readData( final ByteReader reader, final int length )
        throws UnsupportedEncodingException
    {
        // Chunks are capped at 8192 bytes, so a large declared length does not allocate one huge
        // array up front. Example: a length of 20000 gives two full 8192-byte reads into the
        // shared chunk, then a fresh 3616-byte array for the rest.
        final int chunkSize = Math.min( length, 8192 );
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream( chunkSize );
        final byte[] chunk = new byte[chunkSize];
        int remaining = length;

        while( remaining > 0 )
        {
            // The shared chunk can be reused because buffer.write copies its bytes before the next
            // read overwrites them.
            final byte[] part = remaining >= chunk.length ? chunk : new byte[remaining];
            reader.readBytesInto( part );
            buffer.write( part, 0, part.length );
            remaining -= part.length;
        }

        return buffer.toByteArray( );
    }

    @Override
    protected void write( final DataWriter writer )
        throws UnsupportedEncodingException
    {
        writer.writeLong( this.start );
        writer.writeLong( this.end );
        writer.writeString( this.mimeType );
        writer.writeString( this.caption );

        // Null and empty payloads both become a length of 0 with no bytes, which matches the skip
        // in read.
        if( this.data != null && this.data.length > 0 )
        {
            writer.writeInt( this.data.length );
            writer.writeBytes( this.data );
        }
        else
        {
            writer.writeInt( 0 );
        }
    }
}
