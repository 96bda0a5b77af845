/*
 * Keeps one shared table of sixteen unit direction vectors as an interface constant, so any class
 * can read DirectionTable.UNIT_VECTORS without creating or implementing anything.
 */
package app.anim;

/**
 * Each row is {cos θ, sin θ}, with θ rising by one step per index. Indices 0, 4, 8 and 12 are
 * written as exact axis literals. The other rows are computed in double and narrowed to float, so
 * they carry float rounding.
 */
public interface DirectionTable {
    // Unit vectors for 16 directions, one every 22.5 degrees starting at +x.
    float[][] UNIT_VECTORS = new float[][]{{1f, 0f},
            {(float) Math.cos(0.39269907865673304), (float) Math.sin(0.39269907865673304)},
            {(float) Math.cos(0.7853981852531433), (float) Math.sin(0.7853981852531433)},
            {(float) Math.cos(1.178097235970199), (float) Math.sin(1.178097235970199)},
            {0f, 1f},
            {(float) Math.cos(1.9634953932836652), (float) Math.sin(1.9634953932836652)},
            {(float) Math.cos(2.356194496154785), (float) Math.sin(2.356194496154785)},
            {(float) Math.cos(2.7488935505971313), (float) Math.sin(2.7488935505971313)},
            {-1f, 0f},
            {(float) Math.cos(3.5342917079105973), (float) Math.sin(3.5342917079105973)},
            {(float) Math.cos(3.9269907474517822), (float) Math.sin(3.9269907474517822)},
            {(float) Math.cos(4.319689865224063), (float) Math.sin(4.319689865224063)},
            {0f, -1f},
            {(float) Math.cos(5.1050880225375295), (float) Math.sin(5.1050880225375295)},
            {(float) Math.cos(5.497786998748779), (float) Math.sin(5.497786998748779)},
            {(float) Math.cos(5.8904861798509955), (float) Math.sin(5.8904861798509955)}};
}
