/*
 * Moves each part's points into world space and records every moved point as a measurement entity.
 * For part number mesh, cont.partPointMap gives indices into cont.points, and wTransform at the
 * same position gives that part's matrix. Each point's x, y and z are overwritten in place, and an
 * Entity carrying the new location is appended to cont.entityPoints. A second call therefore
 * applies the transforms again and appends another set of entities. Points are skipped when their
 * index is not below the number of points, or when the part has no matrix.
 */
package com.melrilix.opengl;

import com.melrilix.data.Container;
import com.melrilix.data.Point;
import com.melrilix.math.MatrixUtils;
import com.melrilix.measurement.Entity;

import java.util.ArrayList;

public class PointTransformer
{

    public void transform(Container cont, ArrayList<float[]> wTransform)
    {
        int parts = 0;
        int size;
        int mesh;

        // The part count is taken once; each part's index list and matrix are then looked up by
        // the same number.
        int meshCount = cont.partPointMap.size();
        for (mesh = 0; mesh < meshCount; mesh++)
        {
            // get number of polygons currently attached
            parts = (cont.partPointMap.size());

            if (parts != 0)
            {
                int pointIndices[];
                if (mesh < cont.partPointMap.size())
                {
                    pointIndices = cont.partPointMap.get(mesh);
                }
                else
                {
                    pointIndices = null;
                }

                // A null index list counts as an empty part and processes nothing.
                size = pointIndices != null ? pointIndices.length : 0;
                for (int f = 0; f < size; f++)
                {
                    // Index 12 in a container of 10 points is skipped; only indices below
                    // cont.points.size() are read.
                    if (pointIndices[f] < cont.points.size())
                    {
                        Point pt = cont.points.get(pointIndices[f]);
                        // Adds a homogeneous w of 1, so any translation held in the 4x4 matrix
                        // takes effect on the point.
                        float[] pos = {pt.getBuffer().get(0), pt.getBuffer().get(1), pt.getBuffer().get(2), 1.0f};
                        float[] trans;
                        // Parts beyond the end of wTransform get no matrix and are left untouched.
                        if (mesh < wTransform.size())
                        {
                            trans = wTransform.get(mesh);
                        }
                        else
                        {
                            trans = null;
                        }
                        if (trans != null)
                        {
                            MatrixUtils mu = new MatrixUtils();
                            final float[] v = mu.multiplyFloatArray(pos, trans);
                            // Absolute puts write only x, y and z back and leave the buffer's
                            // position unchanged.
                            cont.points.get(pointIndices[f]).getBuffer().put(0, v[0]);
                            cont.points.get(pointIndices[f]).getBuffer().put(1, v[1]);
                            cont.points.get(pointIndices[f]).getBuffer().put(2, v[2]);

                            // The point's index becomes the entity id and the part number its
                            // parent; OR-ing in the LOCATION bit marks that setLocation holds a
                            // value.
                            Entity entity = new Entity(Entity.EntityTypes.POINT, pointIndices[f], mesh);
                            entity.setParentId(mesh);
                            entity.setAttributesResult(entity.getAttributesResult() | Entity.EntityAttributes.LOCATION.getValue());
                            entity.setLocation(v);
                            cont.entityPoints.add(entity);
                        }
                    }
                }
            }

        }
    }
}
