/*
 * Runs real Robocode battles pitting Mer against sample robots, with the test itself as battle
 * listener. battle() sets lastRound before running, onTurnEnded gathers power bins that hit and
 * counts final-round shots, and onBattleCompleted keeps the first indexed result. One test calls
 * onBulletHit directly and checks a static field stays unchanged.
 */
package strider;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;

import org.junit.Test;

import robocode.*;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;

public class MerTest extends BattleAdaptor {
    private final Set<Integer> fired = new HashSet<>();
    private final Set<Integer> hitBins = new HashSet<>();
    private int lastRound, shots, shotsInHitBins;
    private BattleResults mer;

    private void battle(String enemy, int rounds) {
        lastRound = rounds - 1;
        RobocodeEngine engine = new RobocodeEngine(new File("target"));
        engine.addBattleListener(this);
        engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(),
                engine.getLocalRepository("strider.Mer*," + enemy)), true);
        engine.close();
    }

    public void onTurnEnded(TurnEndedEvent e) {
        for (IBulletSnapshot b : e.getTurnSnapshot().getBullets()) {
            // Truncates the power above 2 into steps of 1/256; power 2.5 gives bin 128, power 1.9
            // gives -25.
            int bin = (int) ((b.getPower() - 2) * 256);
            if (b.getState() == BulletState.HIT_VICTIM)
                hitBins.add(bin);
            // add returns false for a known id, so a bullet seen over many turns counts once; only
            // final-round shots count, after earlier rounds filled hitBins.
            if (fired.add(b.getBulletId())
                    && e.getTurnSnapshot().getRound() == lastRound) {
                shots++;
                shotsInHitBins += hitBins.contains(bin) ? 1 : 0;
            }
        }
    }

    public void onBattleCompleted(BattleCompletedEvent e) {
        mer = e.getIndexedResults()[0];
    }

    @Test
    public void hitsAMovingEnemy() {
        battle("sample.Crazy", 3);
        assertTrue(mer.getBulletDamage() > 50);
    }

    @Test
    public void favoursBinsThatHit() {
        battle("sample.SittingDuck", 5);
        // Needs more than half the final-round shots to use a bin that hit earlier.
        assertTrue(shotsInHitBins * 2 > shots);
    }

    @Test
    public void ignoresHitOutsideBins() throws Exception {
        Field tot = Mer.class.getDeclaredField("tot");
        tot.setAccessible(true);
        Object before = tot.get(null);
        new Mer().onBulletHit(new BulletHitEvent(null, 0,
                new Bullet(0, 0, 0, 1, null, null, false, 0)));
        assertEquals(before, tot.get(null));
    }
}
