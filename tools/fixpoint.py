#!/usr/bin/env python3
"""Shrink the build to what compiles: run `mvn -o compile`, add every first-commit file with a
compile error to build-excluded.txt (files written since: build-pending.txt), repeat until the build
compiles. Each compile's log: /tmp/fixpoint-logs/<folder>-<n>.log; FIX_TIMEOUT (s) bounds one compile.
usage: fixpoint.py [--reset | --retry PREFIX...]   (run from the repo root)
  --reset         start from an empty exclusion list (try every file)
  --retry PREFIX  first take out of the list every line starting with PREFIX (try those again)
Stub files (stubs/) and tests must compile by themselves: an error there stops the loop."""
import re, subprocess, sys, os, time
EXCL = 'build-excluded.txt'
args = sys.argv[1:]
PEND = 'build-pending.txt'
split = 'build-pending.txt' in open('tools/AndroidPrep.java').read()
def read(f):
    return [l.strip() for l in open(f) if l.strip() and not l.startswith('#')] if os.path.exists(f) else []
lines = read(EXCL) + (read(PEND) if split else [])
if args[:1] == ['--reset']:
    lines = []
elif args[:1] == ['--retry']:
    pre = args[1:]
    lines = [l for l in lines if not any(l.startswith(p) for p in pre)]
excl = set(lines)
root = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
first = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', root, 'src/main/java'], capture_output=True, text=True).stdout.split())
# first-commit files moved or renamed since (their new paths count as first-commit files)
for l in subprocess.run(['git', 'diff', '-M', '--name-status', '--diff-filter=R', root, 'HEAD', '--', 'src/main/java'], capture_output=True, text=True).stdout.splitlines():
    first.add(l.split('\t')[-1])
pat = re.compile(r'(?:file://)?(/\S+?/target/app-src/(\S+?\.(?:kt|java)))[:\s\[]')
other = re.compile(r'\[ERROR\] (?:file://)?(/\S+?\.(?:kt|java))[:\s\[]')
def write():
    with open(EXCL, 'w') as f:
        for l in sorted(excl):
            if not split or l in first:
                f.write(l + '\n')
    if split:
        with open(PEND, 'w') as f:
            for l in sorted(excl):
                if l not in first:
                    f.write(l + '\n')
it = 0
while True:
    it += 1
    write()
    t = time.time()
    try:
        p = subprocess.run(['mvn', '-o', '-B', 'compile'], capture_output=True, text=True, timeout=int(os.environ.get('FIX_TIMEOUT', '480')))
    except subprocess.TimeoutExpired:
        print('compile timed out (a compiler hang?)'); sys.exit(4)
    out = p.stdout + p.stderr
    open('/tmp/fixpoint-last.log', 'w').write(out)
    os.makedirs('/tmp/fixpoint-logs', exist_ok=True)
    open(f'/tmp/fixpoint-logs/{os.path.basename(os.getcwd())}-{it}.log', 'w').write(out)
    bad = set()
    errs = '\n'.join(l for l in out.splitlines() if l.startswith('[ERROR]'))
    for m in pat.finditer(errs):
        bad.add('src/main/java/' + m.group(2))
    others = set(m.group(1) for m in other.finditer(errs) if '/target/app-src/' not in m.group(1))
    print(f'iteration {it}: rc={p.returncode} {len(bad)} failing files, {len(excl)} excluded, {time.time()-t:.0f}s', flush=True)
    if others:
        print('errors outside first-commit sources (fix these by hand):', *sorted(others)[:30], sep='\n  ')
        sys.exit(2)
    if p.returncode == 0:
        break
    new = bad - excl
    notfirst = [b for b in new if b not in first]
    if notfirst:
        print('NOTE: new (not first-commit) files excluded too, they must compile before the session ends:', *notfirst[:30], sep='\n  ')
    if not new:
        print('build fails without a file error; see /tmp/fixpoint-last.log')
        sys.exit(3)
    excl |= new
write()
print(f'done: {len(excl)} excluded')
