package net.caltano.pig.task;

import java.util.Comparator;

class TaskComparator implements Comparator<TaskInfo> {

    final TaskFragment fragment;

    TaskComparator(TaskFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Tasks not yet claimed sort first. Ties are ordered by ascending id.
     */
    @Override
    public int compare(TaskInfo o1, TaskInfo o2) {
        //完成优先
        if (o2.isClaimed() && !o1.isClaimed()) {
            return -1;
        } else if (o1.isClaimed() && !o2.isClaimed()) {
            return 1;
        } else {
            return o1.getId() - o2.getId();
        }
    }
}
