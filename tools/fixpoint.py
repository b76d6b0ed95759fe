#!/usr/bin/env python3
"""Shrink the build to what compiles: run `mvn -o compile`, add every first-commit file with a
compile error to build-excluded.txt (files written since: build-pending.txt), repeat until the build
compiles. Each compile's log: /tmp/fixpoint-logs/<folder>-<n>.log; FIX_TIMEOUT (s) bounds one compile; a Kotlin
phase longer than FIX_KT_LIMIT (s) is a kotlinc inference hang: the file it spins on is excluded (found with jdb).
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
def jdb_files(port):
    """The Kotlin files on the compiler's main-thread stack, read through the debugger."""
    import fcntl
    j = subprocess.Popen(['jdb', '-attach', f'127.0.0.1:{port}'], stdin=subprocess.PIPE, stdout=subprocess.PIPE,
                         stderr=subprocess.STDOUT, text=True)
    fcntl.fcntl(j.stdout, fcntl.F_SETFL, os.O_NONBLOCK)
    def cmd(c, wait=1.5):
        j.stdin.write(c + '\n'); j.stdin.flush(); time.sleep(wait)
        try:
            return j.stdout.read() or ''
        except (TypeError, OSError):
            return ''
    cmd('', 3)
    tid = re.search(r'\(java.lang.Thread\)(\S+)\s+main\s', cmd('threads'))
    names = []
    if tid:
        cmd('suspend ' + tid.group(1)); cmd('thread ' + tid.group(1))
        frames = [int(m.group(1)) for m in re.finditer(r'\[(\d+)\] org.jetbrains.kotlin.fir.declarations.impl.FirFileImpl.transformChildren', cmd('where', 4))]
        cur = 0
        for n in frames:
            cmd(f'up {n - cur}', 0.5); cur = n
            names += re.findall(r'this.name = "([^"]+\.kt)"', cmd('print this.name', 1))
    cmd('quit', 1); j.kill()
    return sorted(set(names))

def compile_once():
    """One `mvn -o compile`; a Kotlin phase longer than FIX_KT_LIMIT s is taken as an inference hang: the files
    kotlinc is in are read through jdb and returned (rc None)."""
    import socket, threading
    s = socket.socket(); s.bind(('127.0.0.1', 0)); port = s.getsockname()[1]; s.close()
    env = dict(os.environ, MAVEN_OPTS=os.environ.get('MAVEN_OPTS', '') + f' -agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=127.0.0.1:{port}')
    p = subprocess.Popen(['mvn', '-o', '-B', 'compile'], stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True, env=env, start_new_session=True)
    buf = []
    th = threading.Thread(target=lambda: buf.extend(p.stdout)); th.start()
    start, kt = time.time(), None
    limit, total = int(os.environ.get('FIX_KT_LIMIT', '420')), int(os.environ.get('FIX_TIMEOUT', '900'))
    while p.poll() is None:
        time.sleep(5)
        text = ''.join(buf)
        if kt is None and 'kotlin-maven-plugin' in text:
            kt = time.time()
        if kt and text.count('maven-compiler-plugin') + text.count('BUILD') > 0:
            kt = -1
        hang = kt and kt > 0 and time.time() - kt > limit
        if hang or time.time() - start > total:
            files = jdb_files(port) if hang else []
            os.killpg(p.pid, 9); p.wait(); th.join()
            hung = []
            for f in files:
                hung += ['src/main/java/' + os.path.relpath(os.path.join(d, f), 'target/app-src')
                         for d, _, fs in os.walk('target/app-src') if f in fs]
            return None, ''.join(buf), hung
    th.join()
    return p.returncode, ''.join(buf), []

it = 0
while True:
    it += 1
    write()
    t = time.time()
    rc, out, hung = compile_once()
    if rc is None and not hung:
        print('compile timed out (a compiler hang?)'); sys.exit(4)
    class p: returncode = rc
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
    if hung:
        print('kotlinc spun in inference on', *hung, '- excluded', sep='\n  ')
        new |= set(hung)
    if not new:
        print('build fails without a file error; see /tmp/fixpoint-last.log')
        sys.exit(3)
    excl |= new
write()
print(f'done: {len(excl)} excluded')
