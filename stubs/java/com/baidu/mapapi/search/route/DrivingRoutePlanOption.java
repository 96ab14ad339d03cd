// Stand-in for the Baidu search SDK (a server the machines here cannot reach): DrivingRoutePlanOption.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

    /**
     * Only ECAR_TIME_FIRST exists here; the SDK has further policies, such as ECAR_DIS_FIRST.
     */
    public enum DrivingPolicy {
        ECAR_TIME_FIRST
    }

    PlanNode from;
    PlanNode to;
    DrivingPolicy policy = DrivingPolicy.ECAR_TIME_FIRST;

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public DrivingRoutePlanOption policy(DrivingPolicy policy) {
        this.policy = policy;
        return this;
    }
}
