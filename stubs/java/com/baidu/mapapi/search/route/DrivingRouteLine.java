// Stand-in for the Baidu search SDK (a server the machines here cannot reach): DrivingRouteLine,
// one planned driving route as a list of steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

public class DrivingRouteLine {

    private List<DrivingStep> steps;

    public DrivingRouteLine() {
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    /** Test hook. */
    public void setSteps(List<DrivingStep> steps) {
        this.steps = steps;
    }

    public static class DrivingStep {

        private RouteNode entrance;
        private RouteNode exit;
        private String instructions;
        private String exitInstructions;

        public DrivingStep() {
        }

        public RouteNode getEntrace() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        public String getInstructions() {
            return instructions;
        }

        public String getExitInstructions() {
            return exitInstructions;
        }

        /** Test hook. */
        public void setEntrance(RouteNode entrance) {
            this.entrance = entrance;
        }

        /** Test hook. */
        public void setExit(RouteNode exit) {
            this.exit = exit;
        }

        /** Test hook. */
        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        /** Test hook. */
        public void setExitInstructions(String exitInstructions) {
            this.exitInstructions = exitInstructions;
        }
    }
}
