/*
 * Describes a sprite sheet of tiles: where it is fetched from, its layout in columns, rows and
 * pages, the pixel size of one tile, and the range of positions it covers. The constructor raises
 * every count and size below 1 to 1 and a negative start offset to 0, then derives endOffset from
 * those clamped values.
 */
package com.torteria.tvbox.models;

import app.util.CommonUtils;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class SpriteDataModel implements DataModel {
    public long id = Integer.MAX_VALUE, startOffset = 0, endOffset = 0;
    public String url = "";
    public int columns = 0, rows = 0, pages = 0;
    public int tileWidth = 0, tileHeight = 0; //sprite item size

    public SpriteDataModel(long startOffset, String url, int columns, int rows, int pages, int tileWidth, int tileHeight) {
        // id is the clamped start offset, so a sheet is identified by where its range begins; a
        // start of -10 becomes 0 for both.
        this.id = this.startOffset = startOffset >= 0 ? startOffset : 0;
        this.url = url != null ? url : "";
        this.columns = columns >= 1 ? columns : 1;
        this.rows = rows >= 1 ? rows : 1;
        this.pages = pages >= 1 ? pages : 1;
        this.tileWidth = tileWidth >= 1 ? tileWidth : 1;
        this.tileHeight = tileHeight >= 1 ? tileHeight : 1;
        // endOffset is the start plus the tile count: a start of 100 with 4 columns, 5 rows and 2
        // pages gives 100 + 40 = 140.
        this.endOffset = this.startOffset + this.columns * this.rows * this.pages;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final boolean equals(Object o) {
        if(o == null)
            return false;

        if(!(o instanceof SpriteDataModel))
            return false;

        SpriteDataModel src = (SpriteDataModel) o;

        if(id != src.id)
            return false;

        if(startOffset != src.startOffset)
            return false;

        //endOffset was re-calculated, no compare needed

        if(!Objects.equals(url, src.url))
            return false;

        if(columns != src.columns)
            return false;

        if(rows != src.rows)
            return false;

        if(pages != src.pages)
            return false;

        if(tileWidth != src.tileWidth)
            return false;

        return tileHeight == src.tileHeight;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id, startOffset, url, columns, rows, pages, tileWidth, tileHeight);
    }

    @Override
    public final String toString() {
        // Prints only id and url, showing "-" when url is null.
        return CommonUtils.appendStringsToBuilder(new StringBuilder().append("[Id: ").append(Long.toString(id)).append("] [URL: "), url != null ? url : "-", "]");
    }
}
