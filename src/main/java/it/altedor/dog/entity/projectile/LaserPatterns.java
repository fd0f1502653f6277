package it.altedor.dog.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Raccolta dei layout/pattern di laser, tutti facilmente scambiabili perché
 * restituiscono una lista di {@link DogLaserVolleyEntity.Beam} senza sapere
 * nulla di boss/entità - qui costruiamo i beam geometricamente.
 *
 * <p>Coordinate: {@code y} positivo = SU (overhead).
 */
public final class LaserPatterns
{
    private LaserPatterns() {}

    /**
     * Pattern RADIALE a ventaglio verso il giocatore (91 beam totali): griglia di
     * 7 righe × 13 colonne, passo 15° in pitch e 10° in yaw attorno alla direzione
     * da {@code origin} a {@code targetEyePos}. Tutti i beam partono dall'origine
     * relativa (zero).
     *
     * @param origin       punto da cui si misura la direzione verso il giocatore.
     * @param targetEyePos punto sguardo del giocatore al momento del fire.
     */
    public static List<DogLaserVolleyEntity.Beam> radialFan(
        final Vec3 origin, final Vec3 targetEyePos)
    {
        Vec3 baseDir = targetEyePos.m_82546_(origin);
        // When origin and target nearly coincide, normalizing would divide by almost zero, so the
        // fan points along +Z instead.
        if (baseDir.m_82556_() < 1.0e-6D) baseDir = new Vec3(0.0D, 0.0D, 1.0D);
        baseDir = baseDir.m_82541_();

        // Calcola yaw/pitch di baseDir secondo la convenzione vanilla di
        // Vec3.directionFromRotation: (-sin(yaw)*cos(pitch), -sin(pitch), cos(yaw)*cos(pitch)).
        final float baseYaw   = (float) Math.toDegrees(Math.atan2(-baseDir.f_82479_, baseDir.f_82481_));
        // asin of the normalized y gives pitch in [-90°, 90°]; positive y gives negative pitch,
        // matching the convention above.
        final float basePitch = (float) Math.toDegrees(-Math.asin(baseDir.f_82480_));

        final int   maxLen = 200;
        // r runs from -3 to 3, so pitch offsets span -45° to +45° in 7 rows.
        final int   rings  = 3;   // raggio ±45° in 3 step (15°, 30°, 45°)
        final int   cols   = 13;  // ±60° in 13 step da 10°
        final float step   = 15.0F;
        final float colStep = 10.0F;

        // (2·3+1)·13 = 91, the exact beam count.
        final List<DogLaserVolleyEntity.Beam> beams = new ArrayList<>((2 * rings + 1) * cols);
        for (int r = -rings; r <= rings; r++)
        {
            final float pOff = r * step;
            for (int c = 0; c < cols; c++)
            {
                // yOff = -60 + c·10, so columns span -60° to +60°, and the middle column (c = 6)
                // aims straight at the target.
                final float yOff = -((cols - 1) * 0.5F) * colStep + c * colStep;
                final Vec3 dir = Vec3.m_82498_(basePitch + pOff, baseYaw + yOff).m_82541_();
                beams.add(new DogLaserVolleyEntity.Beam(Vec3.f_82478_, dir, maxLen));
            }
        }
        return beams;
    }

    /**
     * Pattern GRIGLIA INCROCIATA: 9 piani orizzontali paralleli, ciascuno con due
     * assi di laser perpendicolari (croce), ruotati di 45° fra piani consecutivi.
     * Spacing verticale rado (12 blocchi), spacing laterale fitto (5 blocchi).
     * Sorgenti a 70 blocchi dal centro su entrambi i lati di ogni asse.
     *
     * @param rng random per seed di orientamento.
     */
    public static List<DogLaserVolleyEntity.Beam> crossingGrid(final RandomSource rng)
    {
        // Random base yaw, so every call orients the grid differently.
        final double baseYaw = rng.m_188500_() * Math.PI * 2.0D;
        // 9 quote relative al centro, da -32 a +64.
        final double[] layerDeltas = { -32, -20, -8, 4, 16, 28, 40, 52, 64 };

        // 9 layers × 2 axes × 2 sides × 8 rays = 288, the exact count.
        final List<DogLaserVolleyEntity.Beam> beams = new ArrayList<>(9 * 2 * 16);
        for (int l = 0; l < layerDeltas.length; l++)
        {
            final Vec3 layerCenter = new Vec3(0.0D, layerDeltas[l], 0.0D);
            // Each layer is a symmetric cross, so a 90° turn maps it onto itself; at 45° per layer
            // only two orientations alternate, with layers 0, 2, 4… sharing one.
            final double layerYaw  = baseYaw + l * (Math.PI * 0.25D); // ruota di 45° fra piani consecutivi

            // Due assi perpendicolari per piano.
            for (int axis = 0; axis < 2; axis++)
            {
                final double yaw = layerYaw + axis * (Math.PI * 0.5D);
                final Vec3 alongAxis = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
                final Vec3 alongCross = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));

                // Sorgenti a 70 blocchi da entrambi i lati del centro del piano.
                for (int side = -1; side <= 1; side += 2)
                {
                    final Vec3 originBase = alongAxis.m_82490_(70.0D * side)
                                                     .m_82549_(layerCenter);
                    // 8 sottoraggi con distacco 5 blocchi fra loro (griglia intrecciata fitta).
                    for (int r = 0; r < 8; r++)
                    {
                        // off = -17.5 + r·5 gives -17.5 to 17.5, symmetric around the layer
                        // center.
                        final double off = -17.5D + r * 5.0D;
                        // All 8 rays share this source and aim at points on the cross line through
                        // the layer center, so they fan out by about ±14° (atan(17.5/70)) instead
                        // of running parallel.
                        final Vec3 origin = originBase;
                        final Vec3 crossFar = alongCross.m_82490_(off).m_82549_(layerCenter);
                        final Vec3 dir = crossFar.m_82546_(origin).m_82541_();
                        // Length 250 carries each ray from 70 blocks out through the center and
                        // past the opposite source.
                        beams.add(new DogLaserVolleyEntity.Beam(origin, dir, 250));
                    }
                }
            }
        }
        return beams;
    }

    /**
     * Pattern GABBIA: 2 anelli concentrici di laser verticali (raggi 40 e 20 blocchi)
     * diretti verso {@code (0,-1,0)} dall'alto, a mo' di sbarre, più 3 layer di
     * laser orizzontali in croce a quote diverse.
     *
     * @param rng per randomizzare orientamenti e gli slot vuoti degli anelli
     *            (2 buche adiacenti per anello).
     */
    public static List<DogLaserVolleyEntity.Beam> barCage(final RandomSource rng)
    {
        // 34 + 16 ring bars plus 3 layers × 2 axes × 5 rays = 80, the exact count.
        final List<DogLaserVolleyEntity.Beam> beams = new ArrayList<>(80);
        addCageRing(beams, rng, 36, 40.0D); // anello esterno: 36 slot, 2 vuoti
        // Both rings keep about 7 blocks between bars: 2π·40/36 ≈ 2π·20/18 ≈ 6.98.
        addCageRing(beams, rng, 18, 20.0D); // anello medio:  18 slot, 2 vuoti
        // Tre layer orizzontali in croce a quote diverse.
        addCageCrossLayer(beams, rng, 12.0D);
        addCageCrossLayer(beams, rng, 30.0D);
        addCageCrossLayer(beams, rng, 48.0D);
        return beams;
    }

    /**
     * Pattern caotico: 100 beam con origine casuale su una sfera di raggio 100,
     * ciascuno diretto verso un punto casuale entro 35 blocchi dal centro.
     */
    public static List<DogLaserVolleyEntity.Beam> chaosSphere(final RandomSource rng)
    {
        final List<DogLaserVolleyEntity.Beam> beams = new ArrayList<>(100);
        for (int i = 0; i < 100; i++) // 100 laser con origine su una sfera di 100 blocchi
        {
            final Vec3 dirToDog = randomUnitVec(rng);
            // Length 220 exceeds the largest origin-to-target distance of 135, so every beam
            // passes its target point.
            final Vec3 origin = dirToDog.m_82490_(100.0D);
            // The radius is uniform in [0, 35), so target points cluster toward the center rather
            // than filling the ball evenly.
            final Vec3 through = randomUnitVec(rng).m_82490_(rng.m_188500_() * 35.0D);
            beams.add(new DogLaserVolleyEntity.Beam(origin, through.m_82546_(origin).m_82541_(), 220));
        }
        return beams;
    }

    /**
     * Punto uniforme su sfera unitaria in 3D.
     */
    private static Vec3 randomUnitVec(final RandomSource rng)
    {
        double x, y, z, m2;
        do
        {
            x = rng.m_188500_() * 2.0D - 1.0D;
            y = rng.m_188500_() * 2.0D - 1.0D;
            z = rng.m_188500_() * 2.0D - 1.0D;
            m2 = x*x + y*y + z*z;
        }
        while (m2 <= 1.0e-4D || m2 > 1.0D);
        return new Vec3(x, y, z).m_82490_(1.0D / Math.sqrt(m2));
    }

    /**
     * Layer di laser orizzontali in croce, con orientamento casuale e assi sfasati
     * di 90°, alla quota {@code yOff}.
     */
    private static void addCageCrossLayer(final List<DogLaserVolleyEntity.Beam> beams, final RandomSource rng, final double yOff)
    {
        final double baseYaw = rng.m_188500_() * Math.PI * 2.0D;
        for (int axis = 0; axis < 2; axis++)
        {
            final double yaw = baseYaw + axis * (Math.PI * 0.5D);
            final Vec3 alongAxis = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
            final Vec3 alongCross = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
            // 5 sottoraggi paralleli, spacing 9 blocchi.
            for (int r = 0; r < 5; r++)
            {
                // off = -18 + r·9 gives -18, -9, 0, 9, 18.
                final double off = -18.0D + r * 9.0D;
                final Vec3 origin = alongAxis.m_82490_(-45.0D)
                                             .m_82549_(alongCross.m_82490_(off))
                                             .m_82520_(0.0D, yOff, 0.0D);
                // Rays start 45 blocks back along the axis and run 90 blocks, ending 45 blocks
                // past the center, which is 5 blocks beyond the outer ring of radius 40.
                beams.add(new DogLaserVolleyEntity.Beam(origin, alongAxis, 90));
            }
        }
    }

    /**
     * Aggiunge un anello di laser verticali a {@code radius} blocchi dal centro,
     * con esattamente 2 slot vuoti adiacenti in posizione casuale.
     */
    private static void addCageRing(final List<DogLaserVolleyEntity.Beam> beams, final RandomSource rng, final int total, final double radius)
    {
        final Vec3 down  = new Vec3(0.0D, -1.0D, 0.0D);
        // Skip: due slot adiacenti vuoti per anello.
        final double phase = rng.m_188500_() * Math.PI * 2.0D;
        final int holeBlock = rng.m_188503_(total);
        for (int i = 0; i < total; i++)
        {
            // The second hole wraps with % total, so a hole at the last slot also empties slot 0;
            // with total of 2 or less every slot is skipped.
            if (i == holeBlock || i == (holeBlock + 1) % total) continue;
            final double yaw = phase + (Math.PI * 2.0D / total) * i;
            final Vec3 origin = new Vec3(Math.cos(yaw) * radius, 60.0D, Math.sin(yaw) * radius);
            // Bars start at y = 60 and run 150 blocks down, to y = -90.
            beams.add(new DogLaserVolleyEntity.Beam(origin, down, 150));
        }
    }

    /**
     * Sub-pattern: {@code count} beam che convergono su {@code focus}. Sorgenti su una
     * sfera di raggio 70 attorno al focus, ognuna diretta dritta sul focus.
     */
    public static List<DogLaserVolleyEntity.Beam> convergingBurst(final RandomSource rng, final Vec3 focus, final int count)
    {
        // A count of 0 gives an empty list; a negative count makes the ArrayList constructor
        // throw.
        final List<DogLaserVolleyEntity.Beam> beams = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
        {
            final Vec3 dirToOrigin = randomUnitVec(rng);
            final Vec3 origin = focus.m_82549_(dirToOrigin.m_82490_(70.0D));
            final Vec3 dir = focus.m_82546_(origin).m_82541_();
            // Length 160 from 70 blocks out passes the focus and continues 90 blocks beyond it.
            beams.add(new DogLaserVolleyEntity.Beam(origin, dir, 160));
        }
        return beams;
    }

}
