/*
 * Lays out a board of 441 cube cells, positions 0 to 440, by filling auxGrid with one CubeGrid per
 * position. Fixed position arrays pick out the special cells: the four side arrays give category
 * cubes, and the center, create and other arrays give blank cubes of type 1, type 7, or a type
 * chosen by getOtherType. The remaining 317 cells take cubes from the server grid in the order set
 * by gridSequence. The constructor pads the caller's server grid to 317 cubes and builds the
 * cell-to-index map. addGridFromserver then walks every position and writes auxGrid.
 */
package com.tortedex.beqbe.model;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.ImageView;

import com.tortedex.beqbe.R;

public class GridPositions {

    private final Context context;
    /**
     * Maps a cell position to the index of the server cube shown in it. It is filled once by
     * createMap during construction.
     */
    private final SparseIntArray positions = new SparseIntArray();
    /**
     * Holds the server cubes, read by the index that gridSequence order assigns. The constructor
     * appends to this same object the caller passed in, so the caller sees the padding too.
     */
    private final CubesGrid gridFromserver;
    /**
     * Output grid: addGridFromserver calls add(i, cube) once for each position from 0 up to 440,
     * in ascending order.
     */
    private final CubesGrid auxGrid;
    /**
     * Each of the four side arrays holds 16 positions. Any position in them becomes a category
     * cube, whose id, name and drawable are picked by createCubeCategory and getCatDrawable.
     */
    private final int[] rightSide = new int[]{41, 62, 83, 104, 146, 167, 188, 209, 251, 272, 293, 314, 356, 377, 398, 419};
    private final int[] bottomSide = new int[]{421, 422, 423, 424, 426, 427, 428, 429, 431, 432, 433, 434, 436, 437, 438, 439};
    private final int[] leftSide = new int[]{21, 42, 63, 84, 126, 147, 168, 189, 231, 252, 273, 294, 336, 357, 378, 399};
    private final int[] topSide = new int[]{1, 2, 3, 4, 6, 7, 8, 9, 11, 12, 13, 14, 16, 17, 18, 19};
    /**
     * These 16 positions get a blank type 1 cube.
     */
    private final int[] centerBtns = new int[]{0, 5, 10, 15, 20, 105, 125, 210, 230, 315, 335, 420, 425, 430, 435, 440};
    /**
     * These 28 positions get a blank type 7 cube.
     */
    private final int[] createBtns = new int[]{22, 25, 28, 31, 34, 37, 40, 127, 130, 133, 136, 139, 142, 145, 232, 235, 238, 241, 244, 247, 250, 337, 340, 343, 346, 349, 352, 355};
    /**
     * These 16 positions take their type from getOtherType, and each of them has its own case
     * there.
     */
    private final int[] otherBtns = new int[]{66, 73, 79, 150, 162, 195, 203, 206, 297, 300, 304, 308, 311, 381, 388, 395};

    /**
     * Both the padding and createMap must finish before addGridFromserver runs, because it reads
     * the padded list and the position map.
     */
    public GridPositions(Context cont, CubesGrid auxGrid, CubesGrid gridFromserver) {
        this.context = cont;
        this.auxGrid = auxGrid;
        this.gridFromserver = gridFromserver;

        //Pad the server grid up to 317 cubes by repeating its first cubes
        int diff = 317 - gridFromserver.size();
        // 317 is the length of gridSequence, so after padding every index stored by createMap has
        // a cube. With 300 server cubes, diff is 17 and the cubes at indices 0 to 16 are added
        // again as the same objects. When diff is zero or negative nothing is added, and cubes
        // past index 316 are never read.
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                this.gridFromserver.add(gridFromserver.get(i));
            }
        }

        // Builds positions, which addGridFromserver needs.
        createMap();
    }

    /**
     * Gives each of the 317 cells in gridSequence the index of its entry. Cell 178 maps to server
     * cube 0, 199 to 1, 220 to 2, and 400, the last entry, to 316.
     */
    private void createMap() {
        // Grid cell positions in the order the server cubes are placed into them
        final int[] gridSequence = new int[]{
                178, 199, 220, 242,
                221, 200, 179, 158,
                157, 156, 177, 198,
                219, 240, 261,
                262, 263, 264, 243,
                222, 201, 180, 159,
                138, 137, 135, 134,
                155, 176, 197, 218,
                239, 260, 281,
                282, 283, 284, 285,
                286, 265, 223, 202,
                181, 160, 118, 117, 116,
                115, 114, 113, 112, 154,
                175, 196, 217, 259,
                280, 301, 302, 303, 305,
                306, 307, 287, 266, 245,
                224, 182, 161, 140, 119,
                98, 97, 96, 95, 94, 93, 92,
                91, 90, 111, 132, 153,
                174, 216, 237, 258, 279,
                321, 322, 323, 324, 325,
                326, 327, 328, 329, 330,
                309, 288, 267, 246, 225,
                204, 183, 141, 120, 99,
                78, 77, 76, 75, 74, 72,
                71, 70, 69, 68, 89, 110,
                131, 152, 173, 194, 215,
                236, 257, 278, 299, 320,
                341, 342, 344, 345, 347, 348,
                350, 351, 331, 310, 289,
                268, 226, 205, 184, 163,
                121, 100, 58, 57, 56, 55,
                54, 53, 52, 51, 50, 49, 48,
                47, 46, 67, 88, 109,
                151, 172, 193, 214,
                256, 277, 298, 319,
                361, 362, 363, 364,
                365, 366, 367, 368, 369,
                370, 371, 372, 373, 374,
                353, 332, 290, 269, 248,
                227, 185, 164, 143, 122,
                101, 80, 59, 38, 36, 35,
                33, 32, 30, 29, 27, 26,
                24, 45, 87, 108, 129,
                171, 192, 213, 234, 255,
                276, 318, 339, 360, 382,
                383, 384, 385, 386, 387,
                389, 390, 391, 392, 393,
                394, 396, 375, 354, 333,
                312, 291, 270, 249, 228,
                207, 186, 165, 144, 123,
                102, 81, 60, 39, 61, 82,
                103, 124, 166, 187, 208,
                229, 271, 292, 313, 334,
                376, 397, 418, 417, 416,
                415, 414, 413, 412, 411,
                410, 409, 408, 407, 406,
                405, 404, 403, 402, 401,
                380, 359, 338, 317, 296,
                275, 254, 233, 212, 191,
                170, 149, 128, 107, 86, 65,
                44, 23, 43, 64, 85, 106,
                148, 169, 190, 211, 253,
                274, 295, 316, 358, 379, 400
        };

        for (int i = 0; i < gridSequence.length; i++) {
            // If a cell appeared twice, put would overwrite it and keep the later index.
            positions.put(gridSequence[i], i);
        }
    }

    /**
     * Linear scan that stops at the first match and returns false for an empty array. Each value
     * is boxed and then unboxed for ==, so the comparison is numeric.
     */
    private boolean contains(int[] arrayAux, int key) {
        boolean found = false;
        for (Integer aux : arrayAux) {
            if (aux == key) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Checks run in the order sides, center, create, other, and the first array that holds a
     * position decides what kind of cube it gets. Every position 0 to 440 gets exactly one add
     * call.
     */
    public void addGridFromserver() {
        for (int i = 0; i <= 440; i++) {
            if (contains(rightSide, i) || contains(bottomSide, i) || contains(leftSide, i) || contains(topSide, i)) {
                createCubeCategory(i);
            } else if (contains(centerBtns, i)) {
                createCubeCenterGrid(i);
            } else if (contains(createBtns, i)) {
                createCubeCreateButtons(i);
            } else if (contains(otherBtns, i)) {
                createCubeOther(i);
            } else {
                // Positions in none of the seven arrays are server cells. SparseIntArray.get
                // returns 0 for a missing key, so a cell absent from gridSequence would show
                // server cube 0. For example, cell 178 is in no array, so it maps to 0 and
                // gridFromserver.get(0) is placed there.
                int gridPos = positions.get(i);
                CubeGrid cubeGrid = gridFromserver.get(gridPos);
                // This changes the server cube object itself rather than a copy. Type 6 is the
                // code given to every server cube, and FIT_XY stretches its image to fill the
                // cell.
                cubeGrid.position = i;
                cubeGrid.type = 6;
                cubeGrid.scaleType = ImageView.ScaleType.FIT_XY;
                auxGrid.add(i, cubeGrid);
            }
        }
    }

    /**
     * Maps each otherBtns position to a type code, and some pairs share a code, such as 150 and
     * 203 both giving 9. Because every otherBtns entry has a case, the default 0 is reached only
     * by other arguments.
     */
    private int getOtherType(int i) {
        int otherCubeType;
        switch (i) {
            case 150:
            case 203:
                otherCubeType = 9;
                break;
            case 162:
                otherCubeType = 5;
                break;
            case 195:
            case 395:
                otherCubeType = 13;
                break;
            case 73:
                otherCubeType = 3;
                break;
            case 66:
                otherCubeType = 10;
                break;
            case 206:
                otherCubeType = 4;
                break;
            case 300:
                otherCubeType = 2;
                break;
            case 79:
                otherCubeType = 14;
                break;
            case 297:
            case 304:
                otherCubeType = 8;
                break;
            case 308:
            case 311:
                otherCubeType = 12;
                break;
            case 388:
            case 381:
                otherCubeType = 11;
                break;
            default:
                otherCubeType = 0;
                break;
        }
        return otherCubeType;
    }

    /**
     * Picks the drawable for a side cell. It uses the same position groups as createCubeCategory,
     * so cell 147 gets both the deportes drawable and the deportes name. A position without a case
     * falls back to white_bg_boder.
     */
    private int getCatDrawable(int i) {
        int drawableId;
        switch (i) {
            case 147:
            case 434:
            case 1:
            case 167:
            case 14:
                drawableId = R.drawable.category_deportes;
                break;
            case 42:
            case 439:
            case 421:
            case 19:
                drawableId = R.drawable.category_belleza;
                break;
            case 21:
            case 41:
            case 399:
            case 419:
                drawableId = R.drawable.category_arte;
                break;
            case 189:
            case 432:
            case 12:
            case 2:
            case 422:
            case 209:
                drawableId = R.drawable.category_literatura;
                break;
            case 3:
            case 378:
            case 423:
            case 398:
                drawableId = R.drawable.category_viajes;
                break;
            case 377:
            case 357:
            case 424:
            case 4:
                drawableId = R.drawable.category_tecnologia;
                break;
            case 6:
            case 426:
            case 356:
            case 336:
                drawableId = R.drawable.category_recetas;
                break;
            case 293:
            case 428:
            case 273:
            case 18:
            case 8:
                drawableId = R.drawable.category_moda;
                break;
            case 272:
            case 429:
            case 252:
            case 9:
                drawableId = R.drawable.category_mascotas;
                break;
            case 251:
            case 431:
            case 11:
            case 231:
            case 62:
                drawableId = R.drawable.category_manualidades;
                break;
            case 433:
            case 13:
            case 188:
            case 168:
                drawableId = R.drawable.category_juegos;
                break;
            case 436:
            case 126:
            case 146:
            case 16:
                drawableId = R.drawable.category_decoracion;
                break;
            case 437:
            case 17:
            case 84:
            case 104:
                drawableId = R.drawable.category_cine;
                break;
            case 63:
            case 438:
            case 83:
                drawableId = R.drawable.category_celebridades;
                break;
            case 294:
            case 427:
            case 7:
            case 314:
                drawableId = R.drawable.category_ninos;
                break;
            default:
                drawableId = R.drawable.white_bg_boder;
        }

        return drawableId;
    }

    /**
     * Builds a blank type 7 cube. CENTER_INSIDE scales its image down to fit without cropping it.
     */
    private void createCubeCreateButtons(int i) {
        CubeGrid cubeGrid = new CubeGrid();
        cubeGrid.type = 7;
        cubeGrid.name = "";
        cubeGrid.thumbnail = "";
        cubeGrid.position = i;
        cubeGrid.scaleType = ImageView.ScaleType.CENTER_INSIDE;
        auxGrid.add(i, cubeGrid);
    }

    /**
     * Builds a blank type 1 cube. CENTER shows the image at its own size without scaling.
     */
    private void createCubeCenterGrid(int i) {
        CubeGrid cubeGrid = new CubeGrid();
        cubeGrid.type = 1;
        cubeGrid.position = i;
        cubeGrid.name = "";
        cubeGrid.thumbnail = "";
        cubeGrid.scaleType = ImageView.ScaleType.CENTER;
        auxGrid.add(i, cubeGrid);
    }

    /**
     * Side cells get type 0, plus a category id and a localized name from the switch; for example,
     * 147 gets id 9 and the category_deportes string. A position with no case keeps the id and
     * name CubeGrid starts with, while resId, type, position and scale type are still set below.
     */
    private void createCubeCategory(int i) {
        CubeGrid cubeGrid = new CubeGrid();
        switch (i) {
            case 21:
            case 41:
            case 419:
            case 399:
                cubeGrid.id = 15;
                cubeGrid.name = context.getString(R.string.category_art);
                break;
            case 2:
            case 12:
            case 189:
            case 422:
            case 432:
            case 209:
                cubeGrid.id = 14;
                cubeGrid.name = context.getString(R.string.category_literatura);
                break;
            case 1:
            case 434:
            case 14:
            case 147:
            case 167:
                cubeGrid.id = 9;
                cubeGrid.name = context.getString(R.string.category_deportes);
                break;
            case 3:
            case 423:
            case 378:
            case 398:
                cubeGrid.id = 4;
                cubeGrid.name = context.getString(R.string.category_viajes);
                break;
            case 357:
            case 424:
            case 377:
            case 4:
                cubeGrid.id = 2;
                cubeGrid.name = context.getString(R.string.category_tecnologia);
                break;
            case 6:
            case 426:
            case 336:
            case 356:
                cubeGrid.id = 7;
                cubeGrid.name = context.getString(R.string.category_recetas);
                break;
            case 294:
            case 427:
            case 314:
            case 7:
                cubeGrid.id = 23;
                cubeGrid.name = context.getString(R.string.category_ninos);
                break;
            case 428:
            case 18:
            case 8:
            case 273:
            case 293:
                cubeGrid.id = 1;
                cubeGrid.name = context.getString(R.string.category_modas);
                break;
            case 252:
            case 272:
            case 429:
            case 9:
                cubeGrid.id = 11;
                cubeGrid.name = context.getString(R.string.category_mascotas);
                break;
            case 62:
            case 231:
            case 11:
            case 431:
            case 251:
                cubeGrid.id = 22;
                cubeGrid.name = context.getString(R.string.category_manualidades);
                break;
            case 13:
            case 168:
            case 188:
            case 433:
                cubeGrid.id = 20;
                cubeGrid.name = context.getString(R.string.category_juegos);
                break;
            case 126:
            case 16:
            case 146:
            case 436:
                cubeGrid.id = 21;
                cubeGrid.name = context.getString(R.string.category_decoracion);
                break;
            case 84:
            case 104:
            case 17:
            case 437:
                cubeGrid.id = 13;
                cubeGrid.name = context.getString(R.string.category_cine);
                break;
            case 19:
            case 439:
            case 421:
            case 42:
                cubeGrid.id = 3;
                cubeGrid.name = context.getString(R.string.category_belleza);
                break;
            case 63:
            case 438:
            case 83:
                cubeGrid.id = 16;
                cubeGrid.name = context.getString(R.string.category_celebridades);
                break;
        }
        cubeGrid.resId = getCatDrawable(i);
        cubeGrid.type = 0;
        cubeGrid.position = i;
        cubeGrid.thumbnail = "";
        cubeGrid.scaleType = ImageView.ScaleType.FIT_XY;
        auxGrid.add(i, cubeGrid);
    }

    /**
     * The type comes from getOtherType, so 300 gives 2 and 79 gives 14. CENTER_CROP fills the cell
     * and crops whatever overflows it.
     */
    private void createCubeOther(int i) {
        CubeGrid cubeGrid = new CubeGrid();
        cubeGrid.type = getOtherType(i);
        cubeGrid.position = i;
        cubeGrid.name = "";
        cubeGrid.thumbnail = "";
        cubeGrid.scaleType = ImageView.ScaleType.CENTER_CROP;
        auxGrid.add(i, cubeGrid);
    }
}
