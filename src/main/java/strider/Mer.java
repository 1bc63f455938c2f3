package strider;

import java.awt.Color;
import java.util.Arrays;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Mer extends AdvancedRobot {
    private static final double PI_2 = 1.5707963268;
    private static final double POWER = 2;
    private static final double BIN_ENCODING = 1./256;
    private static final double GF1 = 0.61;
    private static final int BINS = 21;
    
    private static final int BIN_INIT = 1;
    private static final int BIN_INC = 5;
    
    private static double drive = 150;
    private static int[] stat = new int[BINS];
    /**
     * Kept equal to the sum of stat because every bin starts at BIN_INIT; if they drift apart, the
     * bin draw can run past the array.
     */
    private static int tot = BINS;
    private static int bin;
    
    static {
        Arrays.fill(stat, BIN_INIT);
    }

    public void run() {
        setColors(Color.yellow, Color.green, null);
        
        turnRadarRightRadians(Double.POSITIVE_INFINITY);
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        if (getDistanceRemaining() == 0)
            setAhead(drive = -drive);
        
        double abs = e.getBearingRadians() + getHeadingRadians();
        // bin offset from the centre, scaled to a fraction of GF1 per bin and signed by lateral direction
        setTurnGunRightRadians(Utils.normalRelativeAngle(abs + (bin*2 - (BINS-1))
                * (e.getVelocity() * Math.sin(e.getHeadingRadians() - abs) >= 0
                ? GF1 / (BINS-1) : -GF1 / (BINS-1))
                - getGunHeadingRadians()));
        // the chosen bin is encoded in the bullet power; pick the next bin weighted by hit statistics
        if (setFireBullet(POWER + bin * BIN_ENCODING) != null) {
            // Starts at -1 so the pre-increment reaches index 0; stops at the first bin whose
            // running weight exceeds i.
            bin = -1;
            int i = (int)(Math.random() * tot);
            while ((i -= stat[++bin]) >= 0);
        }
        
        // Reversing the remaining turn each scan keeps the radar swinging back across the target.
        setTurnRadarLeftRadians(getRadarTurnRemainingRadians());
        setTurnRightRadians(e.getBearingRadians() + PI_2);
    }

    public void onBulletHit(BulletHitEvent e) {
        try {
            // Power is POWER + bin/256, so this recovers the bin: bin 7 fires at 2.02734375 and
            // maps back to 7.
            stat[(int)((e.getBullet().getPower() - POWER) / BIN_ENCODING)] += BIN_INC;
            tot += BIN_INC;
        } catch (ArrayIndexOutOfBoundsException ex) { // bullet power outside the binned range: ignore the hit
        }
    }
}
