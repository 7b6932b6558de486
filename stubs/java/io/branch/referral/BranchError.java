// Stand-in for the Branch SDK: the error type of a session start; the stand-in never fails, so it
// always passes null.
package io.branch.referral;

public class BranchError {
}
