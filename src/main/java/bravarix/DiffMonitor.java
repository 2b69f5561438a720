package bravarix;

import com.github.difflib.algorithm.DiffAlgorithmListener;

/**
 * Follows the progress of a character diff.
 */
public interface DiffMonitor extends DiffAlgorithmListener {

    DiffMonitor DUMMY = new DiffMonitor() {
        @Override
        public void diffStart() {
        }

        @Override
        public void diffStep(int value, int max) {
        }

        @Override
        public void diffEnd() {
        }
    };
}
